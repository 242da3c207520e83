// Stand-in for the editor's CSS support: its comment type; its rule sets add no rules.
package fleet.language.css

import boringFormatter.breaker.LineBreakRulesBuilder
import boringFormatter.breaker.SpacerRulesBuilder
import boringFormatter.indenter.IndentingRulesBuilder
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

val CSS_COMMENT = IElementType("CSS_COMMENT")

object cssParserDefinition {
  val commentTokens = TokenSet.create(CSS_COMMENT)
}

fun IndentingRulesBuilder.cssIndentingRules() {}
fun LineBreakRulesBuilder.cssLineBreakRules() {}
fun SpacerRulesBuilder.cssSpaceRules() {}
