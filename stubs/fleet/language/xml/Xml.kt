// Stand-in for the editor's HTML support: highlighting, tag aspects and the lexer extender.
package fleet.language.xml

import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.components.editor.TextAttributesKey

object htmlEditorScheme {
  val tagName = TextAttributesKey("html.tag.name")
  val text = TextAttributesKey("html.text")
}

fun htmlNodeHighlighter(node: SyntaxNode) = if (node.type == XmlTokenType.XML_NAME) htmlEditorScheme.tagName else htmlEditorScheme.text

/** The HTML lexer's highlighting extension; the stand-in lexer needs none. */
val xmlHighlightingLexerExtender: Any? = null

/** Presents a tag by its name and folds it from the end of its start tag to the start of its end tag. */
object XmlTagDeclaration : PresentableNodeAspect, FoldableNodeAspect {
  override fun presentableText(node: SyntaxNode) = node.children().firstOrNull { it.type == XmlTokenType.XML_NAME }?.text

  override fun foldRange(node: SyntaxNode): LongRange? {
    val startTagEnd = node.children().firstOrNull { it.type == XmlTokenType.XML_TAG_END } ?: return null
    val endTagStart = node.children().firstOrNull { it.type == XmlTokenType.XML_END_TAG_START } ?: return null
    return startTagEnd.endOffset..endTagStart.startOffset
  }
}
