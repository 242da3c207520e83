/*
 * Produces the formatting edits for a range of a Svelte document. It runs a ReplacerSession over
 * the syntax tree using the Svelte line-break and spacing rules, with no custom replacers.
 */
package fleet.svelte.frontend

import andel.text.Text
import andel.text.TextRange

import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.ReplaceOp
import boringFormatter.breaker.ReplacerSession
import boringFormatter.breaker.withoutSettings

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.LineBreakerAndSpacer
import fleet.frontend.lang.formatter.FleetTextContent

object SvelteLineBreakerAndSpacer : LineBreakerAndSpacer {
  override fun createLineBreakingAndSpacingOps(
    editorConfigs: EditorConfigs,
    text: Text,
    root: SyntaxNode,
    range: TextRange,
  ): List<ReplaceOp> {
    // shouldReformat delegates to isNotSvelteWhiteSpace, which decides which nodes the session may
    // rewrite.
    val replacerSession =
      ReplacerSession(
        lineBreakerRuleSet = svelteLineBreakRuleSet.withoutSettings(),
        spacerRuleSet = svelteSpacerRuleSet.withoutSettings(),
        customReplacerRules = CustomReplacerRulesSet.empty,
        node = root,
        text = FleetTextContent(text),
        range = range,
        shouldReformat = ::isNotSvelteWhiteSpace,
      )
    // Returns the edits as ReplaceOp values. The text itself is not changed here.
    return replacerSession.calculate()
  }
}
