// Stand-in for the editor's JavaScript token types.
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType

/**
 * These types carry only a name and no language, unlike IntelliJ's element types, which are each
 * created for a language.
 */
object JSTokenTypes {
  val WHITE_SPACE = TokenType.WHITE_SPACE
  val IDENTIFIER = IElementType("IDENTIFIER")
  val STRING_LITERAL = IElementType("STRING_LITERAL")
  val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
  val C_STYLE_COMMENT = IElementType("C_STYLE_COMMENT")
  val LBRACE = IElementType("LBRACE")
  val RBRACE = IElementType("RBRACE")
  val COLON = IElementType("COLON")
  val SHARP = IElementType("SHARP")
  val DIV = IElementType("DIV")
  val OPERATOR = IElementType("OPERATOR")
}
