// Stand-in for the Svelte language library's parser definition: its lexer and token sets.
package dev.blachut.svelte.lang.parsing.html

import dev.blachut.svelte.lang.psi.SvelteTokenTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.lang.intellij.common.Lexer
import fleet.lang.intellij.common.Token
import fleet.language.css.CSS_COMMENT

class SvelteHTMLParserDefinition {
  val whitespaceTokens = TokenSet.create(TokenType.WHITE_SPACE)
  val commentTokens = TokenSet.create(SvelteTokenTypes.HTML_COMMENT)

  fun createLexer(project: Any?) = Lexer { SvelteLexer(it).tokens }
}

private class SvelteLexer(private val s: String) {
  val tokens = mutableListOf<Token>()
  private var i = 0

  init {
    while (i < s.length) {
      when {
        space() -> {}
        at("<!--") -> add(SvelteTokenTypes.HTML_COMMENT, until("-->", i + 4))
        at("</") -> tag(XmlTokenType.XML_END_TAG_START)
        at("<") && s.getOrNull(i + 1)?.isLetter() == true -> tag(XmlTokenType.XML_START_TAG_START)
        at("{") -> mustache()
        else -> add(XmlTokenType.XML_DATA_CHARACTERS, span(i + 1) { !it.isWhitespace() && it != '<' && it != '{' })
      }
    }
  }

  private fun add(type: IElementType, end: Int) {
    tokens += Token(type, i, end)
    i = end
  }

  private fun space() = s[i].isWhitespace().also { if (it) add(TokenType.WHITE_SPACE, span(i) { c -> c.isWhitespace() }) }

  private fun at(prefix: String) = s.startsWith(prefix, i)
  private fun until(end: String, from: Int) = s.indexOf(end, from).let { if (it < 0) s.length else it + end.length }

  private fun span(from: Int, predicate: (Char) -> Boolean): Int {
    var j = from
    while (j < s.length && predicate(s[j])) j++
    return j
  }

  private fun isNameChar(c: Char) = c.isLetterOrDigit() || c in "-:_.|$"

  private fun tag(start: IElementType) {
    add(start, i + if (start == XmlTokenType.XML_START_TAG_START) 1 else 2)
    val name = s.substring(i, span(i, ::isNameChar))
    while (i < s.length) {
      when {
        space() -> {}
        at("/>") -> return add(XmlTokenType.XML_EMPTY_ELEMENT_END, i + 2)
        at(">") -> {
          add(XmlTokenType.XML_TAG_END, i + 1)
          // The bodies of <script> and <style> are code up to their end tag.
          if (start == XmlTokenType.XML_START_TAG_START && (name == "script" || name == "style")) {
            code(s.indexOf("</$name", i).let { if (it < 0) s.length else it }, null, name == "style")
          }
          return
        }
        at("=") -> add(XmlTokenType.XML_EQ, i + 1)
        at("\"") || at("'") -> add(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, until(s[i].toString(), i + 1))
        at("{") -> mustache()
        else -> add(XmlTokenType.XML_NAME, span(i + 1, ::isNameChar))
      }
    }
  }

  private fun mustache() {
    val sigil = when (s.getOrNull(i + 1)) {
      '#' -> JSTokenTypes.SHARP
      ':' -> JSTokenTypes.COLON
      '/' -> JSTokenTypes.DIV
      else -> null
    }
    if (sigil == null) {
      add(SvelteTokenTypes.START_MUSTACHE, i + 1)
      code(s.length, SvelteTokenTypes.END_MUSTACHE, false)
    } else {
      add(JSTokenTypes.LBRACE, i + 1)
      add(sigil, i + 1)
      code(s.length, JSTokenTypes.RBRACE, false)
    }
  }

  // Code tokens up to [end] or to the brace that closes a mustache as [close]; in a tag, keywords are keyword tokens.
  private fun code(end: Int, close: IElementType?, css: Boolean) {
    var depth = 0
    while (i < end) {
      val c = s[i]
      when {
        space() -> {}
        at("//") && !css -> add(JSTokenTypes.END_OF_LINE_COMMENT, span(i) { it != '\n' })
        at("/*") -> add(if (css) CSS_COMMENT else JSTokenTypes.C_STYLE_COMMENT, until("*/", i + 2))
        // In this stub a string ends at the next matching quote even after a backslash, unlike a
        // JavaScript lexer, which keeps a backslash-escaped quote inside the string.
        c in "\"'`" -> add(JSTokenTypes.STRING_LITERAL, until(c.toString(), i + 1))
        c == '}' && depth == 0 && close != null -> return add(close, i + 1)
        c == '{' -> depth++.also { add(JSTokenTypes.LBRACE, i + 1) }
        c == '}' -> depth--.also { add(JSTokenTypes.RBRACE, i + 1) }
        c == ':' -> add(JSTokenTypes.COLON, i + 1)
        c == '#' -> add(JSTokenTypes.SHARP, i + 1)
        c == '/' -> add(JSTokenTypes.DIV, i + 1)
        c.isLetterOrDigit() || c in "_$" -> {
          val word = s.substring(i, span(i) { it.isLetterOrDigit() || it in "_$" })
          val keyword = SvelteTokenTypes.KEYWORDS.types.find { close == JSTokenTypes.RBRACE && it.name == word.uppercase() + "_KEYWORD" }
          add(keyword ?: JSTokenTypes.IDENTIFIER, i + word.length)
        }
        else -> add(JSTokenTypes.OPERATOR, i + 1)
      }
    }
  }
}
