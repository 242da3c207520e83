// Stand-in for the editor's JavaScript support: its comment types; it adds no node aspects.
package fleet.language.javascript

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.frontend.lang.AspectsRegistrar

object jsxParserDefinition {
  val commentTokens = TokenSet.create(JSTokenTypes.END_OF_LINE_COMMENT, JSTokenTypes.C_STYLE_COMMENT)
}

fun AspectsRegistrar.jsTsNodeAspects() {}
