/*
 * Adds Svelte-specific editor typing behaviour and merges it with the shared JS/XML-like assists.
 * Pressing Enter between the "}" of a block's opening tag and the "{" of its tail tag splits the
 * lines and indents the body. Typing "#" right after a free-standing "{" also adds an empty
 * closing tag "{/}". The char, Delete and Backspace handlers edit the name inside "{#name ...}"
 * and rewrite the matching "{/name}" so both stay equal. Each handler finds the AST leaf at the
 * caret, climbs to the enclosing brace-delimited statement and locates its closing tag. When a
 * check fails it returns continuePropagation, so other assists can handle the keystroke.
 */
package fleet.svelte.frontend

import andel.editor.TransientDocument
import andel.editor.TransientEditor
import andel.editor.deleteAfterCaret
import andel.editor.deleteBeforeCaret
import andel.editor.insert
import andel.editor.insertAfterCaret
import andel.editor.insertBeforeCaret
import andel.editor.moveCaret
import andel.editor.replace
import andel.text.charSequence
import andel.text.indentFragmentOfLine
import andel.text.textLineAtOffset

import dev.blachut.svelte.lang.psi.SvelteElementTypes
import dev.blachut.svelte.lang.psi.SvelteHtmlElementTypes
import dev.blachut.svelte.lang.psi.SvelteJSElementTypes
import dev.blachut.svelte.lang.psi.SvelteJSLazyElementTypes
import dev.blachut.svelte.lang.psi.SvelteTagElementTypes

import fleet.ast.getActualAST
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.types.JSBlockStatementLazyElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.com.jetbrains.lang.syntax.firstLeaf
import fleet.com.jetbrains.lang.syntax.lastLeaf
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.com.jetbrains.lang.syntax.leafRight
import fleet.com.jetbrains.lang.syntax.sequenceLeft
import fleet.com.jetbrains.lang.syntax.sequenceRight
import fleet.frontend.editor.editorconfig.IndentStyle
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.editor.typing.TypingAssistPropagationResult
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.editor.typing.assists
import fleet.frontend.editor.typing.unite
import fleet.lang.intellij.common.elementType
import fleet.language.javascript.typingAssists.jsXmlLikeTypingAssists

import kotlin.math.max

/**
 * unite joins the five Svelte handlers and jsXmlLikeTypingAssists into one builder.
 */
val svelteTypingAssists: TypingAssistsBuilder =
  unite(listOf(assists {
    svelteEnterInTag()
    svelteTemplateNameSyncronizerCharHandler()
    svelteTemplateNameSyncronizerDeleteHandler()
    svelteTemplateNameSyncronizerBackspaceHandler()
    svelteTemplateNameSharpTyping()
  }, jsXmlLikeTypingAssists))

/**
 * Element types of whole blocks; findClosingTagOrNull climbs to one of these and treats its last
 * child as the closing tag.
 */
private val blockSet = setOf(SvelteElementTypes.EACH_BLOCK, SvelteElementTypes.IF_BLOCK, SvelteElementTypes.AWAIT_BLOCK, SvelteElementTypes.KEY_BLOCK, SvelteElementTypes.SNIPPET_BLOCK)


/**
 * Example: line indent "  ", 4-space indent and caret in "{#if x}|{/if}" gives "{#if x}\n      |\n
 * {/if}", with the caret left on the inner line.
 */
private fun TypingAssistsBuilder.svelteEnterInTag() {
  enter(id = "svelte:enter-in-tag") {
    handler {
      val editor = this
      val ast = editor.getActualAST()!!
      val root = ast.root()
      // Tries the leaf at the caret, then the one just before it, then the document's last leaf.
      val leaf = root.leafByOffset(editor.currentCaret.offset)
                 ?: root.leafByOffset(editor.currentCaret.offset - 1)
                 ?: root.lastLeaf()
                 ?: return@handler continuePropagation

      if (!leaf.text.contentEquals("{")) return@handler continuePropagation

      // Skips zero-length leaves, so the "}" is found even when empty nodes sit between the two
      // braces.
      val rbrace = leftMeaningfullLeaf(leaf) ?: return@handler continuePropagation
      if (!rbrace.text.contentEquals("}")) return@handler continuePropagation

      // The "}" must belong to an opening or middle tag such as "{#if x}" or "{:else}", checked
      // from the leaf upward.
      val initialTag = findAncestor(rbrace) { isInitialTag(it) } ?: return@handler continuePropagation
      val tailTag = leaf.parent() ?: return@handler continuePropagation
      if (!isTailTag(tailTag)) return@handler continuePropagation

      // Enter between "}" and "{" of a block: indent the inner line and put the tail tag on its own line
      val currentLine = editor.document.text.view().textLineAtOffset(editor.currentCaret.offset.toInt())
      // The tail tag keeps the current line's indent, and the inner line gets that indent plus one
      // unit.
      val lineIndent = currentLine.indentFragmentOfLine().asCharSequence().toString()
      val defaultIndent = editor.document.getIndentString()
      editor.insertBeforeCaret("\n$lineIndent${defaultIndent}")
      editor.insertAfterCaret("\n$lineIndent")
      stopPropagation
    }
  }
}

/**
 * Returns "\t" for tab style, otherwise indentSize spaces from the file's typing settings, for
 * example "  " for size 2.
 */
private fun TransientDocument.getIndentString(): String {
  return if (typingSettings.indentStyle(fileAddress) == IndentStyle.Tab) {
    "\t"
  }
  else {
    " ".repeat(typingSettings.indentSize(fileAddress))
  }
}

// Typing "#" right after "{" of an unclosed block also inserts an empty closing tag "{/}"
private fun TypingAssistsBuilder.svelteTemplateNameSharpTyping() =
  char(id = "svelte:sharpTyping") {
    setInputFilter("#")

    handler {
      val editor = this
      // At offset 0 there is no character before the caret, so no "{" either.
      if (editor.currentCaret.offset == 0L) return@handler continuePropagation
      // The character just before the caret, which must be the "{" the "#" follows.
      val prevSymbol = editor.document.text.view().charSequence()[editor.currentCaret.offset - 1]

      if (prevSymbol != '{') return@handler continuePropagation

      val ast = editor.getActualAST()!!
      val root = ast.root()
      val node = root.leafByOffset(editor.currentCaret.offset)
                 ?: root.leafByOffset(editor.currentCaret.offset - 1)
                 ?: return@handler continuePropagation
      // The parent of the leaf is the "{...}" expression being turned into an opening tag.
      val contentExpression = node.parent() ?: return@handler continuePropagation

      if (!contentExpression.isBlockStatement()) return@handler continuePropagation

      // Finds the nearest node before the expression that is neither whitespace nor empty; letters
      // or digits there mean the brace touches other words, so nothing is added.
      val prev = contentExpression.sequenceLeft(inclusive = false).find { it.type != JSTokenTypes.WHITE_SPACE && it.length > 0 }

      if (prev != null && prev.text.any { it.isLetterOrDigit() }) return@handler continuePropagation

      val next = contentExpression.sequenceRight(inclusive = false).find { it.type != JSTokenTypes.WHITE_SPACE && it.length > 0 }

      if (next != null && next.text.any { it.isLetterOrDigit() }) return@handler continuePropagation

      // Adds no second "{/}" when a closing tag is already found.
      if (findClosingTagOrNull(contentExpression) != null) return@handler continuePropagation

      editor.insertBeforeCaret("#")
      // The +1 covers the "#" just inserted, because endOffset was read before that insert: "{}"
      // at 0..2 becomes "{#}", then "{/}" goes in at 3.
      editor.insert(contentExpression.endOffset + 1, "{/}")
      stopPropagation
    }
  }

/**
 * Walks left leaf by leaf and returns the first one with non-zero length, or null at the start of
 * the tree.
 */
private fun leftMeaningfullLeaf(node: SyntaxNode): SyntaxNode? {
  var leaf = node
  while (true) {
    val leftLeaf = leaf.leafLeft() ?: return null
    if (leftLeaf.startOffset != leftLeaf.endOffset) {
      return leftLeaf
    }
    else {
      leaf = leftLeaf
    }
  }
}

/**
 * Tests the node itself before its parents and returns null once the root is passed without a
 * match.
 */
private fun findAncestor(node: SyntaxNode, f: (SyntaxNode) -> Boolean): SyntaxNode? {
  var current = node
  while (true) {
    if (f(current)) {
      return current
    }
    current = current.parent() ?: return null
  }
}

/**
 * A null node, or one that is not brace-delimited, is never an initial tag. Otherwise the element
 * type decides, or a "#" or ":" as the second leaf, as in "{#each ...}" or "{:then v}".
 */
private fun isInitialTag(contentExpression: SyntaxNode?): Boolean {
  return if (contentExpression == null) {
    false
  }
  else {
    if (!contentExpression.isBlockStatement()) return false

    if (SvelteTagElementTypes.INITIAL_TAGS.contains(contentExpression.elementType)) return true

    val secondToken = contentExpression.firstLeaf()?.leafRight()
    val second = secondToken?.type
    if (second == JSTokenTypes.SHARP || second == JSTokenTypes.COLON) return true
    secondToken != null && (secondToken.text.startsWith("#") || secondToken.text.startsWith(":"))
  }
}

/**
 * Tail tags are closing tags "{/...}" and middle tags "{:...}", so Enter between "{#if x}" and
 * "{:else}" is handled too.
 */
private fun isTailTag(node: SyntaxNode): Boolean {
  return SvelteTagElementTypes.TAIL_TAGS.contains(node.elementType) || node.text.startsWith("{/") || node.text.startsWith("{:")
}

// Keeps the closing tag name in sync while the opening tag name is typed
private fun TypingAssistsBuilder.svelteTemplateNameSyncronizerCharHandler() =
  char(id = "svelte:tag-sync-char") {
    // Handles both a plain caret and a selection; typing over a selection replaces that part of
    // the name.
    setSelectionFilter(this@char.caretAndSelection)
    handler {
      val editor = this
      val input = it.input

      if (input.length != 1 || !input[0].isLetterOrDigit()) return@handler continuePropagation

      val tag = findSyncronizableTagUnderTheCaret(editor) ?: return@handler continuePropagation

      // The name starts two characters after the opening tag's start, after "{#". Example: the tag
      // at 10 holds "each" at 12..16, so a caret at 14 gives 2, and typing "x" makes "eaxch".
      val offsetToInsertStart = editor.currentCaret.selection.start - (tag.openingTag.startOffset + 2)
      val offsetToInsertEnd = offsetToInsertStart + editor.currentCaret.selection.length

      // Goes on only when the edited range lies within the name, ends included; a caret before "#"
      // gives a negative start.
      if (offsetToInsertStart < 0 || offsetToInsertStart > tag.oldTagName.length || offsetToInsertEnd > tag.oldTagName.length) return@handler continuePropagation
      val caretOffset = editor.currentCaret.selection.start

      val newTagName = tag.oldTagName.replaceRange(offsetToInsertStart.toInt(), offsetToInsertEnd.toInt(), input[0].toString())

      // The closing tag lies after the opening tag, so rewriting it first leaves the caret and
      // selection offsets valid for the next replace.
      editor.replace(tag.closingTag.startOffset.toInt(), tag.closingTag.endOffset.toInt(), "{/$newTagName}")
      editor.replace(editor.currentCaret.selection.start.toInt(), editor.currentCaret.selection.end.toInt(), input.toString())
      // The caret ends just after the typed character, whether or not a selection was replaced.
      editor.moveCaret(caretOffset + 1)
      stopPropagation
    }
  }

private fun TypingAssistsBuilder.svelteTemplateNameSyncronizerDeleteHandler() =
  delete(id = "svelte:tag-sync-delete") {
    setSelectionFilter(this@delete.caretAndSelection)
    handler {
      deleteSyncronizer(this, true)
    }
  }

private fun TypingAssistsBuilder.svelteTemplateNameSyncronizerBackspaceHandler() =
  backspace(id = "svelte:tag-sync-backspace") {
    setSelectionFilter(this@backspace.caretAndSelection)
    handler {
      deleteSyncronizer(this, false)
    }
  }

/**
 * Computes the removed range inside the name: Delete takes max(length, 1) chars from the selection
 * start, and Backspace takes them ending at the selection end. Example: name "if" at 12 and
 * Backspace with the caret at 14 gives range 1..2, new name "i" and closing "{/i}".
 */
private suspend fun deleteSyncronizer(editor: TransientEditor, isDelete: Boolean): TypingAssistPropagationResult {
  val tag = findSyncronizableTagUnderTheCaret(editor) ?: return TypingAssistPropagationResult.Continue

  val inTagNameOffsetStart = if (isDelete) editor.currentCaret.selection.start - (tag.openingTag.startOffset + 2)
  else editor.currentCaret.selection.end - (tag.openingTag.startOffset + 2) - max(editor.currentCaret.selection.length, 1L)

  val inTagNameOffsetEnd = if (isDelete) inTagNameOffsetStart + max(editor.currentCaret.selection.length, 1L)
  else editor.currentCaret.selection.end - (tag.openingTag.startOffset + 2)


  // Covers an empty "{#}{/}" pair, such as one made by "#" typing: Backspace after "#" or Delete
  // after "{" gives a negative start. The "{/}" is removed along with the character.
  if (inTagNameOffsetStart < 0 && tag.oldTagName.isEmpty() && tag.closingTag.text.contentEquals("{/}")) {
    editor.replace(tag.closingTag.startOffset.toInt(), tag.closingTag.endOffset.toInt(), "")
    if (editor.currentCaret.selection.length == 0L) {
      if (isDelete) {
        editor.deleteAfterCaret(1)
      }
      else {
        editor.deleteBeforeCaret(1)
      }
    }
    else {
      editor.replace(editor.currentCaret.selection.start.toInt(), editor.currentCaret.selection.end.toInt(), "")
    }
    return TypingAssistPropagationResult.Stop
  }
  // Any other edit reaching outside the name is left to other handlers.
  if (inTagNameOffsetStart < 0 || inTagNameOffsetEnd > tag.oldTagName.length) return TypingAssistPropagationResult.Continue

  val newTagName = tag.oldTagName.replaceRange(inTagNameOffsetStart.toInt(), inTagNameOffsetEnd.toInt(), "")

  // As in the char handler, the later closing tag is rewritten before the caret-relative deletion.
  editor.replace(tag.closingTag.startOffset.toInt(), tag.closingTag.endOffset.toInt(), "{/$newTagName}")
  if (editor.currentCaret.selection.length == 0L) {
    if (isDelete) {
      editor.deleteAfterCaret(1)
    }
    else {
      editor.deleteBeforeCaret(1)
    }
  }
  else {
    editor.replace(editor.currentCaret.selection.start.toInt(), editor.currentCaret.selection.end.toInt(), "")
  }
  return TypingAssistPropagationResult.Stop
}

/**
 * Returns the opening tag, its closing tag and the current name only when the closing text is
 * exactly "{/name}"; a caret in "{#if x}...{/each}" gets null.
 */
private suspend fun findSyncronizableTagUnderTheCaret(editor: TransientEditor): SvelteSyncronizableTag? {
  val ast = editor.getActualAST()!!
  val root = ast.root()
  val leaf = root.leafByOffset(editor.currentCaret.offset) ?: root.leafByOffset(editor.currentCaret.offset - 1)
  val leafUnderTheCaret = leaf.let {
    if (it == null) {
      null
    }
    else if (it.startOffset < editor.currentCaret.offset && it.endOffset >= editor.currentCaret.offset) {
      it
    }
    else {
      it.leafLeft()
    }
  }

  val openingTag = findParentBlockStatement(leafUnderTheCaret ?: return null) ?: return null

  if (!openingTag.text.startsWith("{#")) return null

  val oldTagName = svelteTagName(openingTag) ?: return null

  val closingTag = findClosingTagOrNull(openingTag) ?: return null

  if (!closingTag.text.contentEquals("{/$oldTagName}")) return null

  return SvelteSyncronizableTag(openingTag, closingTag, oldTagName)
}

/**
 * Climbs to the nearest brace-delimited ancestor, but returns null when an embedded module or
 * Svelte HTML tag node comes first.
 */
private fun findParentBlockStatement(node: SyntaxNode): SyntaxNode? {
  var parent = node
  while (true) {
    if (parent.isBlockStatement()) return parent
    else if (parent.type == SvelteJSElementTypes.EMBEDDED_CONTENT_MODULE) return null
    else if (parent.type == SvelteHtmlElementTypes.SVELTE_HTML_TAG) return null
    else {
      parent = parent.parent() ?: return null
    }
  }
}

/**
 * Takes the text after the two-character prefix and drops a trailing "}", then keeps the part
 * before the first space. "{#each items}" gives "each", "{:else}" gives "else" and "{#}" gives "".
 */
private fun svelteTagName(node: SyntaxNode): String? {
  if (node.text.length < 2) return null

  val start = node.text.subSequence(0, 2).toString()
  when (start) {
    "{#", "{/", "{:" -> {
      val tagText = when {
        node.text.endsWith("}") -> node.text.subSequence(2, node.text.length - 1)
        else -> node.text.subSequence(2, node.text.length)
      }
      return tagText.split(' ').firstOrNull()
    }
    else -> return null
  }
}

/**
 * Nodes parsed as start tags or blocks take the last child of the nearest enclosing block. Other
 * nodes use a sibling scan, then fall back to the last brace statement of certain container
 * parents.
 */
private fun findClosingTagOrNull(node: SyntaxNode): SyntaxNode? {
  if (!node.isBlockStatement()) return null
  if (SvelteTagElementTypes.START_TAGS.contains(node.elementType) || blockSet.contains(node.elementType)) {
    val parentBlock = findAncestor(node) { blockSet.contains(it.elementType) } ?: return null
    return parentBlock.lastChild()
  }
  else {
    // Tags parsed as plain content expressions: look for a matching "{/name}" among the following siblings
    if (node.type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION) {
      val tagName = svelteTagName(node) ?: return null
      var point: SyntaxNode? = node.nextSibling()
      while (point != null) {
        if (point.type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION && isEndTag(point) && svelteTagName(point) == tagName) {
          return point
        }
        point = point.nextSibling()
      }
    }
    val parent = node.parent()
    // This fallback checks only that the last brace statement under the container is an end tag;
    // its name is not compared.
    return if (parent?.type == SvelteJSElementTypes.EMBEDDED_CONTENT_MODULE || parent?.type == XmlElementType.HTML_DOCUMENT || parent?.type == SvelteHtmlElementTypes.SVELTE_HTML_TAG) {
      val lastStatement = parent.findLastChild { it.isBlockStatement() }
      if (lastStatement != null && isEndTag(lastStatement)) {
        lastStatement
      }
      else null
    }
    else null
  }
}

/**
 * An END_TAGS element type counts directly; otherwise a brace-delimited node counts when its text
 * starts with "{/".
 */
private fun isEndTag(node: SyntaxNode): Boolean {
  return if (SvelteTagElementTypes.END_TAGS.contains(node.elementType)) {
    true
  }
  else if (!node.isBlockStatement()) {
    false
  }
  else node.text.startsWith("{/")
}

/**
 * "{x}" and "{#if a}" count by their text, while a lone "{" counts only when its element type is a
 * JS block statement.
 */
fun SyntaxNode.isBlockStatement(): Boolean {
  return if (type is JSBlockStatementLazyElementType) true else text.startsWith('{') && text.endsWith('}')
}
