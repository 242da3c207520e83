/*
 * Sets up Svelte support for the editor. A lazily built Svelte HTML parser definition supplies the
 * lexer, whitespace tokens and comment tokens to a stateful marker parser. A highlighter maps
 * syntax node types to text attributes, and a registrar adds node aspects for Svelte tags.
 * svelteLanguage, declared last, combines these with indenting, line-breaking and typing rules.
 */
package fleet.svelte.frontend

import dev.blachut.svelte.lang.parsing.html.SvelteHTMLParserDefinition
import dev.blachut.svelte.lang.psi.SvelteHtmlElementTypes
import dev.blachut.svelte.lang.psi.SvelteJSElementTypes
import dev.blachut.svelte.lang.psi.SvelteTokenTypes

import fleet.api.workspace.document.LanguageId
import fleet.ast.Parser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.Language
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.PresentableNodeAspect
import fleet.lang.intellij.common.ParserFactory
import fleet.language.css.cssParserDefinition
import fleet.language.javascript.jsTsNodeAspects
import fleet.language.javascript.jsxParserDefinition
import fleet.language.xml.XmlTagDeclaration
import fleet.language.xml.htmlEditorScheme
import fleet.language.xml.htmlNodeHighlighter
import fleet.language.xml.xmlHighlightingLexerExtender

import noria.model.components.editor.HoverableKind
import noria.model.components.editor.TextAttributesKey

val SvelteId = LanguageId("svelte")

/**
 * The definition is created only on first use and then shared, so the lexer factory and the
 * token-set lookups below all use the same instance.
 */
val svelteParserDefinition by lazy { SvelteHTMLParserDefinition() }

/**
 * Svelte tag nodes get the same presentation and folding behaviour as XML tags through
 * XmlTagDeclaration, and the JavaScript/TypeScript aspects are registered in the same registrar.
 */
fun AspectsRegistrar.svelteNodeAspects() {
  register(NodeAspectKey(PresentableNodeAspect.Id, SvelteHtmlElementTypes.SVELTE_HTML_TAG)) {
    XmlTagDeclaration
  }

  register(NodeAspectKey(FoldableNodeAspect.Id, SvelteHtmlElementTypes.SVELTE_HTML_TAG)) {
    XmlTagDeclaration
  }

  jsTsNodeAspects()
}

val svelteParser: Parser =
  ParserFactory.stateful {
    // The lexer lambda builds a new lexer on each call. The comment set is the union of the
    // Svelte, JSX and CSS comment tokens, so comment tokens from any of the three are treated as
    // comments.
    ParserFactory.createMarkerParser(
      parser = SvelteChameleonParser(),
      lexer = { svelteParserDefinition.createLexer(null) },
      createPsi = true,
      whitespaces = svelteParserDefinition.whitespaceTokens,
      comments = TokenSet.orSet(
        svelteParserDefinition.commentTokens,
        jsxParserDefinition.commentTokens,
        cssParserDefinition.commentTokens,
      ),
      syntaxExtension = xmlHighlightingLexerExtender,
    )
  }

/**
 * The generator supplies the Svelte-specific keys (keyword, parameter, punctuation), while HTML
 * keys come from htmlEditorScheme.
 */
private val svelteEditorScheme = SvelteEditorSchemeGenerator()

// Tag names of Svelte tags are highlighted like HTML tag names, but hover as hyperlinks.
private fun svelteNodeHighlighter(node: SyntaxNode): TextAttributesKey =
  when (node.type as IElementType) {
    in SvelteTokenTypes.KEYWORDS -> svelteEditorScheme.keyword
    SvelteJSElementTypes.PARAMETER -> svelteEditorScheme.parameter
    // Keywords are matched first, so a keyword token never reaches the branches below. Both
    // mustache delimiters share the punctuation style.
    SvelteTokenTypes.START_MUSTACHE -> svelteEditorScheme.punctuation
    SvelteTokenTypes.END_MUSTACHE -> svelteEditorScheme.punctuation
    XmlTokenType.XML_NAME ->
      when (node.parent()?.type) {
        SvelteHtmlElementTypes.SVELTE_HTML_TAG -> htmlEditorScheme.tagName.copy(hoverable = HoverableKind.HyperLink)
        else -> htmlNodeHighlighter(node)
      }
    else -> htmlNodeHighlighter(node)
  }

/** The Svelte language as the editor loads it. */
val svelteLanguage = Language(
  SvelteId,
  svelteParser,
  ::svelteNodeHighlighter,
  { svelteNodeAspects() },
  SvelteIndentingRulesSet,
  SvelteLineBreakerAndSpacer,
  svelteTypingAssists,
)
