// Stand-in for the editor's element types: node types and sets of them.
package fleet.com.intellij.psi.tree

open class IElementType(val name: String) {
  override fun toString() = name
}

class TokenSet private constructor(val types: Set<IElementType>) {
  operator fun contains(type: IElementType?) = type in types

  companion object {
    fun create(vararg types: IElementType) = TokenSet(types.toSet())
    fun orSet(vararg sets: TokenSet) = TokenSet(sets.flatMap { it.types }.toSet())
  }
}
