// Stand-in for the editor's line-break and spacing engine: rule builders and the replacer session.
package boringFormatter.breaker

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class Rule<T>(val name: String, val value: T) {
  internal var test: (SyntaxNode, SyntaxNode) -> Boolean = { _, _ -> false }

  fun on(test: (SyntaxNode, SyntaxNode) -> Boolean) {
    this.test = test
  }
}

open class RulesBuilder<T> {
  internal val rules = mutableListOf<Rule<T>>()

  fun rule(name: String, value: T, body: Rule<T>.() -> Unit) {
    rules += Rule(name, value).apply(body)
  }
}

/** A number of line breaks, or [skip]: leave the line breaks as written. */
class LineBreakType internal constructor(val lines: Int?) {
  companion object {
    val skip = LineBreakType(null)
  }
}

class LineBreakRulesBuilder : RulesBuilder<LineBreakType>() {
  fun rule(name: String, lines: Int, body: Rule<LineBreakType>.() -> Unit) = rule(name, LineBreakType(lines), body)
}

enum class SpacerType { Zero, One, ZeroOrOne }

class SpacerRulesBuilder : RulesBuilder<SpacerType>()

typealias LineBreakRulesSet = List<Rule<LineBreakType>>
typealias SpacerRulesSet = List<Rule<SpacerType>>

fun lineBreakRules(body: LineBreakRulesBuilder.() -> Unit): LineBreakRulesSet = LineBreakRulesBuilder().apply(body).rules
fun spacerRules(body: SpacerRulesBuilder.() -> Unit): SpacerRulesSet = SpacerRulesBuilder().apply(body).rules

/** Rules of this engine take no settings. */
fun <T> List<Rule<T>>.withoutSettings() = this

class CustomReplacerRulesSet private constructor() {
  companion object {
    val empty = CustomReplacerRulesSet()
  }
}

data class ReplaceOp(val range: LongRange, val text: String)

/** Rewrites the blank gap between each two children kept by [shouldReformat] by the first rules that match them. */
class ReplacerSession(
  private val lineBreakerRuleSet: LineBreakRulesSet,
  private val spacerRuleSet: SpacerRulesSet,
  customReplacerRules: CustomReplacerRulesSet,
  private val node: SyntaxNode,
  private val text: CharSequence,
  private val range: LongRange,
  private val shouldReformat: (IElementType) -> Boolean,
) {
  fun calculate(): List<ReplaceOp> = mutableListOf<ReplaceOp>().also { visit(node, it) }

  private fun visit(node: SyntaxNode, ops: MutableList<ReplaceOp>) {
    node.children().forEach { visit(it, ops) }
    node.children().filter { shouldReformat(it.type) }.zipWithNext { left, right ->
      val gap = text.substring(left.endOffset.toInt(), right.startOffset.toInt())
      if (left.endOffset !in range || right.startOffset !in range || gap.isNotBlank()) return@zipWithNext
      val lines = lineBreakerRuleSet.firstOrNull { it.test(left, right) }?.value?.lines
      val replacement = when {
        lines != null && lines > 0 -> "\n".repeat(lines)
        lines == 0 || '\n' !in gap -> when (spacerRuleSet.firstOrNull { it.test(left, right) }?.value) {
          SpacerType.Zero -> ""
          SpacerType.One -> " "
          SpacerType.ZeroOrOne -> if (gap.isEmpty()) "" else " "
          null -> if (lines == 0 && '\n' in gap) "" else gap
        }
        else -> gap
      }
      if (replacement != gap) ops += ReplaceOp(left.endOffset until right.startOffset, replacement)
    }
  }
}
