// Stand-in for the editor's common token types.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

object TokenType {
  val WHITE_SPACE = IElementType("WHITE_SPACE")
  val ERROR_ELEMENT = IElementType("ERROR_ELEMENT")
}
