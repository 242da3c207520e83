package fleet.svelte.frontend

import dev.blachut.svelte.lang.psi.SvelteElementTypes
import dev.blachut.svelte.lang.psi.SvelteHtmlElementTypes
import dev.blachut.svelte.lang.psi.SvelteJSElementTypes
import dev.blachut.svelte.lang.psi.SvelteJSLazyElementTypes
import dev.blachut.svelte.lang.psi.SvelteTagElementTypes
import dev.blachut.svelte.lang.psi.SvelteTokenTypes

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.lang.intellij.common.PsiBuilder
import fleet.lang.intellij.common.PsiParser

/**
 * A Svelte block: the keyword of its tags, its node type, its start and end tags and the keywords
 * of the inner tags that start its further branches.
 */
private class Block(val keyword: IElementType, val type: IElementType, val start: IElementType, val end: IElementType, vararg val inner: IElementType)

/**
 * BLOCKS is keyed by the keyword token after `{#`, so content() can look up a block directly from
 * lookAhead(2). associateBy keeps the last Block if two share a keyword.
 */
private val BLOCKS = with(SvelteTokenTypes) {
  with(SvelteElementTypes) {
    with(SvelteTagElementTypes) {
      listOf(
        Block(IF_KEYWORD, IF_BLOCK, IF_START, IF_END, ELSE_KEYWORD),
        Block(EACH_KEYWORD, EACH_BLOCK, EACH_START, EACH_END, ELSE_KEYWORD),
        Block(AWAIT_KEYWORD, AWAIT_BLOCK, AWAIT_START, AWAIT_END, THEN_KEYWORD, CATCH_KEYWORD),
        Block(KEY_KEYWORD, KEY_BLOCK, KEY_START, KEY_END),
        Block(SNIPPET_KEYWORD, SNIPPET_BLOCK, SNIPPET_START, SNIPPET_END),
      ).associateBy { it.keyword }
    }
  }
}

/**
 * END_TAGS maps each block keyword to its end tag type. content() also uses its keys as the set of
 * keywords that can close some block.
 */
private val END_TAGS = BLOCKS.mapValues { it.value.end }

/**
 * block() reads this with getValue, so every keyword in a Block's inner list must have an entry
 * here.
 */
private val INNER_TAGS = with(SvelteTokenTypes) {
  with(SvelteTagElementTypes) { mapOf(ELSE_KEYWORD to ELSE_CLAUSE, THEN_KEYWORD to THEN_CLAUSE, CATCH_KEYWORD to CATCH_CLAUSE) }
}

/**
 * Names after these keywords become PARAMETER nodes inside the tag. Because then and catch are
 * also inner keywords, `{:then v}` gets its parameter too.
 */
private val PARAMETER_KEYWORDS = setOf(SvelteTokenTypes.AS_KEYWORD, SvelteTokenTypes.THEN_KEYWORD, SvelteTokenTypes.CATCH_KEYWORD)

/**
 * These names never take content or an end tag, so `<br>` does not swallow the siblings that
 * follow it.
 */
private val VOID_ELEMENTS = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "track", "wbr")

/**
 * Builds the Svelte tree: HTML tags with their attributes, blocks split into branches at their
 * inner tags, and `{…}` expressions. Tags with no known keyword are content expressions.
 */
class SvelteChameleonParser : PsiParser {
  override fun parse(builder: PsiBuilder) {
    val document = builder.mark()
    // Passing no block and not nested means stray end tags at the top level are skipped rather
    // than ending the document.
    builder.content(null, false)
    document.done(XmlElementType.HTML_DOCUMENT)
  }
}

/**
 * Content up to the end of the enclosing [block] or tag: an HTML end tag ends both when [nested];
 * any known end tag, or an inner tag of [block], ends the block. At the top level they stand alone.
 */
private fun PsiBuilder.content(block: Block?, nested: Boolean) {
  while (!eof()) {
    when (tokenType) {
      XmlTokenType.XML_START_TAG_START -> htmlTag()
      // At the top level only the `</` token is skipped here. Its name and `>` then fall through
      // to the else branch.
      XmlTokenType.XML_END_TAG_START -> if (nested) return else advanceLexer()
      SvelteTokenTypes.START_MUSTACHE -> expression()
      JSTokenTypes.LBRACE -> {
        // The lexer emits LBRACE only with a sigil after it, so lookAhead(2) is the keyword after
        // `{#`, `{:` or `{/`.
        val keyword = lookAhead(2)
        when (lookAhead(1)) {
          JSTokenTypes.SHARP -> BLOCKS[keyword]?.let { block(it) } ?: tag(SvelteJSLazyElementTypes.CONTENT_EXPRESSION)
          // Returning at this block's own inner tag lets block() open the next branch. Any other
          // inner tag becomes a standalone clause.
          JSTokenTypes.COLON ->
            if (block != null && keyword in block.inner) return
            else tag(INNER_TAGS[keyword] ?: SvelteJSLazyElementTypes.CONTENT_EXPRESSION)
          else ->
            if (block != null && keyword in END_TAGS) return
            else tag(END_TAGS[keyword] ?: SvelteJSLazyElementTypes.CONTENT_EXPRESSION)
        }
      }
      else -> advanceLexer()
    }
  }
}

/** A block of branches, each an initial tag with its content, and its end tag when it has one. */
private fun PsiBuilder.block(block: Block) {
  val node = mark()
  // Each branch starts at its start or inner tag and runs until the next inner tag.
  var branch = mark()
  tag(block.start)
  content(block, true)
  // content() stops at `{:` only for keywords in block.inner, and all of those are keys of
  // INNER_TAGS. That is why getValue and `!!` here hold.
  while (tokenType == JSTokenTypes.LBRACE && lookAhead(1) == JSTokenTypes.COLON) {
    branch.done(SvelteElementTypes.BRANCH)
    branch = mark()
    tag(INNER_TAGS.getValue(lookAhead(2)!!))
    content(block, true)
  }
  branch.done(SvelteElementTypes.BRANCH)
  // The end tag is taken only if it names this block. Otherwise it is left for an enclosing block,
  // and this block ends with no end tag.
  if (tokenType == JSTokenTypes.LBRACE && lookAhead(1) == JSTokenTypes.DIV && lookAhead(2) == block.keyword) tag(block.end)
  node.done(block.type)
}

/** A tag or expression from its opening brace to the brace that closes it, with its parameters. */
private fun PsiBuilder.tag(type: IElementType, close: IElementType = JSTokenTypes.RBRACE) {
  val tag = mark()
  // This skips the opening token. A sigil such as `#` then stays inside the tag's node.
  advanceLexer()
  var depth = 0
  while (!eof()) {
    when (tokenType) {
      // The post-decrement compares the old depth, so only a close brace at depth 0 ends the tag.
      // With close as RBRACE this branch matches first, and the RBRACE branch below only counts
      // for expressions.
      close -> if (depth-- == 0) break
      JSTokenTypes.LBRACE -> depth++
      JSTokenTypes.RBRACE -> depth--
      in PARAMETER_KEYWORDS -> {
        advanceLexer()
        parameters()
        // The continue skips the advanceLexer below, so the token after the names is still
        // examined, e.g. the closing brace.
        continue
      }
    }
    advanceLexer()
  }
  advanceLexer()
  tag.done(type)
}

/** The names after `as`, `then` or `catch`: `as item, i`. */
private fun PsiBuilder.parameters() {
  while (tokenType == JSTokenTypes.IDENTIFIER) {
    val parameter = mark()
    advanceLexer()
    parameter.done(SvelteJSElementTypes.PARAMETER)
    // The comma is compared by text. For `as item, i` this gives two PARAMETER nodes, while `as
    // {a}` gives none.
    if (tokenText != ",") return
    advanceLexer()
  }
}

/** An HTML tag with its attributes, then its content and end tag unless it is void or self-closed. */
private fun PsiBuilder.htmlTag() {
  val tag = mark()
  advanceLexer()
  val name = tokenText
  if (tokenType == XmlTokenType.XML_NAME) advanceLexer()
  // Attribute names and attribute-position `{…}` expressions may come in any order.
  while (tokenType == XmlTokenType.XML_NAME || tokenType == SvelteTokenTypes.START_MUSTACHE) {
    if (tokenType == SvelteTokenTypes.START_MUSTACHE) expression()
    else {
      val attribute = mark()
      advanceLexer()
      if (tokenType == XmlTokenType.XML_EQ) {
        advanceLexer()
        // A value is either one `{…}` expression or one single token, such as a quoted string.
        if (tokenType == SvelteTokenTypes.START_MUSTACHE) expression() else advanceLexer()
      }
      attribute.done(XmlElementType.XML_ATTRIBUTE)
    }
  }
  // This is decided before `>` is consumed. `/>` or a void name means no content and no end tag.
  val hasContent = tokenType == XmlTokenType.XML_TAG_END && name !in VOID_ELEMENTS
  if (tokenType == XmlTokenType.XML_TAG_END || tokenType == XmlTokenType.XML_EMPTY_ELEMENT_END) advanceLexer()
  if (hasContent) {
    // Script and style bodies are taken raw up to the end tag. Only script gets an
    // EMBEDDED_CONTENT_MODULE node, while style tokens stay direct children of the tag.
    if (name == "script" || name == "style") {
      val body = mark()
      while (!eof() && tokenType != XmlTokenType.XML_END_TAG_START) advanceLexer()
      if (name == "script") body.done(SvelteJSElementTypes.EMBEDDED_CONTENT_MODULE) else body.drop()
    }
    else content(null, true)
    // At end of file the element simply ends without its end tag.
    if (tokenType == XmlTokenType.XML_END_TAG_START) {
      advanceLexer()
      if (tokenType == XmlTokenType.XML_NAME) advanceLexer()
      if (tokenType == XmlTokenType.XML_TAG_END) advanceLexer()
    }
  }
  tag.done(SvelteHtmlElementTypes.SVELTE_HTML_TAG)
}

private fun PsiBuilder.expression() = tag(SvelteJSLazyElementTypes.CONTENT_EXPRESSION, SvelteTokenTypes.END_MUSTACHE)
