/*
 * Builds the indenting rules for Svelte templates by joining Svelte block rules with the CSS, HTML
 * singleton-tag and JavaScript rule sets. The combined set is built lazily, once, on first use.
 * Block rules indent from an opening tag up to its closing tag, and cancel indentation on inner
 * tags.
 */
package fleet.svelte.frontend

import boringFormatter.indenter.IndentingRulesBuilder
import boringFormatter.indenter.IndenterRulesSet
import boringFormatter.indenter.indentingRules
import boringFormatter.lastRightSibling
import dev.blachut.svelte.lang.psi.SvelteJSLazyElementTypes
import dev.blachut.svelte.lang.psi.SvelteTagElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.lang.intellij.common.elementType
import fleet.language.css.cssIndentingRules
import fleet.language.javascript.formater.jsIndentingRules
import fleet.language.xml.formater.ignoreHtmlSingletonTagsRule

fun SyntaxNode.isSvelteWhiteSpace() = !isNotSvelteWhiteSpace(type)

val SvelteIndentingRulesSet: IndenterRulesSet by lazy {
    indentingRules {
        svelteRules()
    }
}

fun IndentingRulesBuilder.svelteRules() {
    svelteBlockIndentRules()
    cssIndentingRules()
    ignoreHtmlSingletonTagsRule()
    jsIndentingRules()
}

private fun IndentingRulesBuilder.svelteBlockIndentRules() {
    rule("svelte:each") {
        startsAt { type == SvelteTagElementTypes.EACH_START }
        // The region ends before the last EACH_END among the parent's right siblings, and gets no
        // end when there is no parent.
        endsBefore { parent()?.lastRightSibling(SvelteTagElementTypes.EACH_END) }
    }

    rule("svelte:tag") {
        startsAt { SvelteTagElementTypes.START_TAGS.contains(elementType) }
        endsBefore { parent().lastRightSibling { SvelteTagElementTypes.END_TAGS.contains(it.elementType) } }
    }

    rule("svelte:undone-tag") {
        // Matches an opening block such as "{#if x}" that was parsed as a plain expression instead
        // of a start tag.
        startsAt { type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION && text.startsWith("{#") }
        // Without a closing tag, fall back to the last sibling that opens with a brace
        endsBefore {
            lastRightSibling { SvelteTagElementTypes.END_TAGS.contains(it.elementType) || it.type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION && it.text.startsWith("{/") }
                ?: lastRightSibling { it.text.startsWith("{") }
        }
    }

    rule("svelte:cancel-inner-tag") {
        // The region spans just this inner tag, such as "{:else}", and its cancelled indent sets
        // it apart from the block body around it.
        startsBeforeToken { SvelteTagElementTypes.INNER_TAGS.contains(elementType) || type == SvelteJSLazyElementTypes.CONTENT_EXPRESSION && text.startsWith("{:") }
        endsAfter { this }
        indentType = cancel
    }
}
