// Stand-in for the host editor's element types (fleet.com.intellij.psi.tree): node types and sets of them.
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
