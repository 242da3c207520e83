// Stand-in for the Svelte language library's token and element types.
package dev.blachut.svelte.lang.psi

import fleet.com.intellij.lang.javascript.types.JSBlockStatementLazyElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object SvelteTokenTypes {
  val START_MUSTACHE = IElementType("START_MUSTACHE")
  val END_MUSTACHE = IElementType("END_MUSTACHE")
  val HTML_COMMENT = IElementType("HTML_COMMENT")
  val IF_KEYWORD = IElementType("IF_KEYWORD")
  val ELSE_KEYWORD = IElementType("ELSE_KEYWORD")
  val EACH_KEYWORD = IElementType("EACH_KEYWORD")
  val AS_KEYWORD = IElementType("AS_KEYWORD")
  val AWAIT_KEYWORD = IElementType("AWAIT_KEYWORD")
  val THEN_KEYWORD = IElementType("THEN_KEYWORD")
  val CATCH_KEYWORD = IElementType("CATCH_KEYWORD")
  val KEY_KEYWORD = IElementType("KEY_KEYWORD")
  val SNIPPET_KEYWORD = IElementType("SNIPPET_KEYWORD")
  val KEYWORDS = TokenSet.create(
    IF_KEYWORD, ELSE_KEYWORD, EACH_KEYWORD, AS_KEYWORD, AWAIT_KEYWORD, THEN_KEYWORD, CATCH_KEYWORD, KEY_KEYWORD, SNIPPET_KEYWORD,
  )
}

object SvelteHtmlElementTypes {
  val SVELTE_HTML_TAG = IElementType("SVELTE_HTML_TAG")
}

object SvelteJSElementTypes {
  val PARAMETER = IElementType("PARAMETER")
  val EMBEDDED_CONTENT_MODULE = IElementType("EMBEDDED_CONTENT_MODULE")
}

object SvelteJSLazyElementTypes {
  val CONTENT_EXPRESSION = tag("CONTENT_EXPRESSION")
}

private fun tag(name: String) = JSBlockStatementLazyElementType(name)

object SvelteTagElementTypes {
  val IF_START = tag("IF_START")
  val ELSE_CLAUSE = tag("ELSE_CLAUSE")
  val IF_END = tag("IF_END")
  val EACH_START = tag("EACH_START")
  val EACH_END = tag("EACH_END")
  val AWAIT_START = tag("AWAIT_START")
  val THEN_CLAUSE = tag("THEN_CLAUSE")
  val CATCH_CLAUSE = tag("CATCH_CLAUSE")
  val AWAIT_END = tag("AWAIT_END")
  val KEY_START = tag("KEY_START")
  val KEY_END = tag("KEY_END")
  val SNIPPET_START = tag("SNIPPET_START")
  val SNIPPET_END = tag("SNIPPET_END")

  val START_TAGS = TokenSet.create(IF_START, EACH_START, AWAIT_START, KEY_START, SNIPPET_START)
  val INNER_TAGS = TokenSet.create(ELSE_CLAUSE, THEN_CLAUSE, CATCH_CLAUSE)
  val END_TAGS = TokenSet.create(IF_END, EACH_END, AWAIT_END, KEY_END, SNIPPET_END)
  val INITIAL_TAGS = TokenSet.orSet(START_TAGS, INNER_TAGS)
  val TAIL_TAGS = TokenSet.orSet(INNER_TAGS, END_TAGS)
}

object SvelteElementTypes {
  val IF_BLOCK = IElementType("IF_BLOCK")
  val EACH_BLOCK = IElementType("EACH_BLOCK")
  val AWAIT_BLOCK = IElementType("AWAIT_BLOCK")
  val KEY_BLOCK = IElementType("KEY_BLOCK")
  val SNIPPET_BLOCK = IElementType("SNIPPET_BLOCK")
  val BRANCH = IElementType("BRANCH")
}
