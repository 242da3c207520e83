package fleet.svelte.frontend

import boringFormatter.breaker.LineBreakRulesBuilder
import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.LineBreakType
import boringFormatter.breaker.SpacerRulesBuilder
import boringFormatter.breaker.SpacerRulesSet
import boringFormatter.breaker.SpacerType
import boringFormatter.breaker.lineBreakRules
import boringFormatter.breaker.spacerRules

import dev.blachut.svelte.lang.psi.SvelteJSLazyElementTypes
import dev.blachut.svelte.lang.psi.SvelteTagElementTypes

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.lang.intellij.common.elementType
import fleet.language.css.cssLineBreakRules
import fleet.language.css.cssSpaceRules
import fleet.language.javascript.formater.jsLineBreakRules
import fleet.language.javascript.formater.jsSpaceRules

/**
 * Returns false for both XML whitespace types, the generic whitespace token and error elements, so
 * error elements are grouped with whitespace.
 */
fun isNotSvelteWhiteSpace(type: Any): Boolean =
  type != TokenType.WHITE_SPACE &&
  type != XmlTokenType.XML_WHITE_SPACE &&
  type != XmlTokenType.XML_REAL_WHITE_SPACE &&
  type != TokenType.ERROR_ELEMENT

/**
 * Built once, on first access, from the Svelte, CSS and JS line-break rules.
 */
@ExperimentalJSSyntax
@ExperimentalCssSyntax
val svelteLineBreakRuleSet: LineBreakRulesSet by lazy {
  lineBreakRules {
    svelteLineBreakRules()
    cssLineBreakRules()
    jsLineBreakRules()
  }
}

fun LineBreakRulesBuilder.svelteLineBreakRules() {
  // Matches when the left node's parent is a block statement and the left node's text starts with
  // '#'.
  rule("svelte:between-statements", 0) {
    on { L, R -> L.parent()?.isBlockStatement() == true && L.text.startsWith('#') }
  }
  // The right node matches if it, or any node down its chain of first children, is a Svelte start,
  // inner or end tag.
  rule("svelte:before-tag", LineBreakType.skip) {
    on { L, R -> R.startWith { ALL_TAGS.contains(it.elementType) } }
  }
}

@ExperimentalJSSyntax
@ExperimentalCssSyntax
val svelteSpacerRuleSet: SpacerRulesSet by lazy {
  spacerRules {
    svelteSpaceRules()
    cssSpaceRules()
    jsSpaceRules()
  }
}

/**
 * The union of the start, inner and end tag sets, used by both the line-break and the spacing
 * rules.
 */
private val ALL_TAGS: TokenSet = TokenSet.orSet(SvelteTagElementTypes.START_TAGS, SvelteTagElementTypes.INNER_TAGS, SvelteTagElementTypes.END_TAGS)

fun SpacerRulesBuilder.svelteSpaceRules() {
  // Applies no space after a colon whose nearest meaningful leaf to the left is '{'.
  rule("svelte:after-error-colon", SpacerType.Zero) {
    on { L, R -> L.type == JSTokenTypes.COLON && L.leafLeftMeaningfull()?.type == JSTokenTypes.LBRACE }
  }
  // Applies no space before a '}' whose parent is a Svelte tag.
  rule("svelte:before-rbrace-in-tag", SpacerType.Zero) {
    on { L, R -> R.type == JSTokenTypes.RBRACE && ALL_TAGS.contains(R.parent()?.elementType) }
  }
  rule("svelte:before-content-expression", SpacerType.ZeroOrOne) {
    on { L, R -> R.type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION }
  }
}

// Checks this node and then its chain of first children until one matches
private fun SyntaxNode.startWith(f: (SyntaxNode) -> Boolean): Boolean {
  var node: SyntaxNode = this
  // Only first children are followed, never siblings. The walk returns false at the first node
  // with no child.
  while (!f(node)) {
    node = node.firstChild() ?: return false
  }
  return true
}

// Nearest leaf to the left that is neither empty nor whitespace
private fun SyntaxNode.leafLeftMeaningfull(): SyntaxNode? {
  var current: SyntaxNode = this
  while (true) {
    val left = current.leafLeft() ?: return null
    // Zero-length leaves and JS whitespace are skipped and the walk continues left. XML whitespace
    // types are not skipped here.
    if (left.startOffset != left.endOffset && left.type != JSTokenTypes.WHITE_SPACE) {
      return left
    }
    current = left
  }
}
