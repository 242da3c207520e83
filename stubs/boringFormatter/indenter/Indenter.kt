// Stand-in for the editor's indentation engine: rule builder and the level of each line.
package boringFormatter.indenter

import fleet.com.jetbrains.lang.syntax.SyntaxNode

enum class IndentType { Normal, Cancel }

class IndentingRule(val name: String) {
  internal var start: SyntaxNode.() -> Boolean = { false }
  internal var startsBefore = false
  internal var end: SyntaxNode.() -> SyntaxNode? = { null }
  internal var endsAfter = false
  var indentType = IndentType.Normal
  val cancel = IndentType.Cancel

  fun startsAt(predicate: SyntaxNode.() -> Boolean) {
    start = predicate
  }

  fun startsBeforeToken(predicate: SyntaxNode.() -> Boolean) {
    start = predicate
    startsBefore = true
  }

  fun endsBefore(end: SyntaxNode.() -> SyntaxNode?) {
    this.end = end
  }

  fun endsAfter(end: SyntaxNode.() -> SyntaxNode?) {
    this.end = end
    endsAfter = true
  }
}

class IndentingRulesBuilder {
  internal val rules = mutableListOf<IndentingRule>()

  fun rule(name: String, body: IndentingRule.() -> Unit) {
    rules += IndentingRule(name).apply(body)
  }
}

class IndenterRulesSet internal constructor(private val rules: List<IndentingRule>) {
  /** Each line's level: the ranges holding its first non-blank character, less the cancelling ones. */
  fun levels(root: SyntaxNode, text: String): List<Int> {
    val ranges = mutableListOf<Triple<Long, Long, Int>>()
    fun visit(node: SyntaxNode) {
      val rule = rules.firstOrNull { it.start(node) }
      val end = rule?.end(node)
      if (end != null) {
        ranges += Triple(
          if (rule.startsBefore) node.startOffset else node.endOffset,
          if (rule.endsAfter) end.endOffset else end.startOffset,
          if (rule.indentType == IndentType.Cancel) -1 else 1,
        )
      }
      node.children().forEach(::visit)
    }
    visit(root)
    var lineStart = 0L
    return text.split('\n').map { line ->
      val first = lineStart + line.indexOfFirst { !it.isWhitespace() }
      lineStart += line.length + 1
      maxOf(0, ranges.filter { first >= it.first && first < it.second }.sumOf { it.third })
    }
  }
}

fun indentingRules(body: IndentingRulesBuilder.() -> Unit) = IndenterRulesSet(IndentingRulesBuilder().apply(body).rules)
