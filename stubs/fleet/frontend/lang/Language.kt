// Stand-in for the editor's language API: node aspects, the formatter hook, Language and the host services that use it.
package fleet.frontend.lang

import andel.text.Text
import andel.text.TextRange
import boringFormatter.breaker.ReplaceOp
import boringFormatter.indenter.IndenterRulesSet
import fleet.api.workspace.document.LanguageId
import fleet.ast.Parser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.IndentStyle
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.language.xml.htmlEditorScheme
import noria.model.components.editor.HoverableKind
import noria.model.components.editor.TextAttributesKey

class AspectId<T>(val name: String)

data class NodeAspectKey<T>(val id: AspectId<T>, val type: IElementType)

class AspectsRegistrar {
  private val factories = HashMap<NodeAspectKey<*>, () -> Any>()

  fun <T : Any> register(key: NodeAspectKey<T>, factory: () -> T) {
    factories[key] = factory
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> aspect(id: AspectId<T>, node: SyntaxNode) = factories[NodeAspectKey(id, node.type)]?.invoke() as T?
}

interface PresentableNodeAspect {
  fun presentableText(node: SyntaxNode): String?

  companion object {
    val Id = AspectId<PresentableNodeAspect>("presentable")
  }
}

interface FoldableNodeAspect {
  fun foldRange(node: SyntaxNode): LongRange?

  companion object {
    val Id = AspectId<FoldableNodeAspect>("foldable")
  }
}

interface LineBreakerAndSpacer {
  fun createLineBreakingAndSpacingOps(editorConfigs: EditorConfigs, text: Text, root: SyntaxNode, range: TextRange): List<ReplaceOp>
}

fun CharSequence.escaped() = toString().replace("\n", "\\n")

class Language(
  val id: LanguageId,
  val parser: Parser,
  val highlighter: (SyntaxNode) -> TextAttributesKey,
  aspects: AspectsRegistrar.() -> Unit,
  val indentingRules: IndenterRulesSet,
  val lineBreakerAndSpacer: LineBreakerAndSpacer,
  val typingAssists: TypingAssistsBuilder,
) {
  val aspects = AspectsRegistrar().apply(aspects)

  private fun SyntaxNode.nodes(): Sequence<SyntaxNode> = sequenceOf(this) + children().asSequence().flatMap { it.nodes() }

  /** Line breaks and spaces, then every non-blank line indented to its level. */
  fun format(text: String, configs: EditorConfigs): String {
    val spaced = lineBreakerAndSpacer.createLineBreakingAndSpacingOps(configs, Text(text), parser.parse(text).root(), 0L..text.length)
      .sortedByDescending { it.range.first }
      .fold(text) { result, op -> result.replaceRange(op.range.first.toInt(), op.range.last.toInt() + 1, op.text) }
    val levels = indentingRules.levels(parser.parse(spaced).root(), spaced)
    val unit = if (configs.indentStyle("") == IndentStyle.Tab) "\t" else " ".repeat(configs.indentSize(""))
    return spaced.split('\n').mapIndexed { i, line -> if (line.isBlank()) line else unit.repeat(levels[i]) + line.trimStart() }.joinToString("\n")
  }

  /** Every node not highlighted as plain text: `start-end KEY 'text'`. */
  fun highlights(text: String) = parser.parse(text).root().nodes().mapNotNull { node ->
    highlighter(node).takeIf { it != htmlEditorScheme.text }?.let {
      "${node.startOffset}-${node.endOffset} ${it.name}${if (it.hoverable == HoverableKind.HyperLink) "+HyperLink" else ""} '${node.text.escaped()}'"
    }
  }.toList()

  /** Every presentable node, indented by nesting: `name start-end`, then its fold. */
  fun outline(text: String): List<String> {
    val lines = mutableListOf<String>()
    fun visit(node: SyntaxNode, depth: Int) {
      val presentable = aspects.aspect(PresentableNodeAspect.Id, node)
      if (presentable != null) {
        val fold = aspects.aspect(FoldableNodeAspect.Id, node)?.foldRange(node)?.let { " fold ${it.first}-${it.last}" } ?: ""
        lines += "  ".repeat(depth) + "${presentable.presentableText(node)} ${node.startOffset}-${node.endOffset}$fold"
      }
      node.children().forEach { visit(it, if (presentable != null) depth + 1 else depth) }
    }
    visit(parser.parse(text).root(), 0)
    return lines
  }
}
