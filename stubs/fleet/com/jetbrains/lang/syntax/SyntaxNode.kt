// Stand-in for the editor's syntax tree: nodes over a document's text.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(
  val type: IElementType,
  val startOffset: Long,
  val endOffset: Long,
  private val document: CharSequence,
  private val children: List<SyntaxNode> = emptyList(),
) {
  private var parent: SyntaxNode? = null

  init {
    children.forEach { it.parent = this }
  }

  val text: String get() = document.substring(startOffset.toInt(), endOffset.toInt())
  val length get() = endOffset - startOffset

  fun parent() = parent
  fun children() = children
  fun firstChild() = children.firstOrNull()
  fun lastChild() = children.lastOrNull()
  fun nextSibling() = sibling(1)
  internal fun prevSibling() = sibling(-1)

  private fun sibling(step: Int) = parent?.children?.let { it.getOrNull(it.indexOf(this) + step) }
}

fun SyntaxNode.firstLeaf(): SyntaxNode? = firstChild()?.firstLeaf() ?: this
fun SyntaxNode.lastLeaf(): SyntaxNode? = lastChild()?.lastLeaf() ?: this
fun SyntaxNode.leafLeft(): SyntaxNode? = prevSibling()?.lastLeaf() ?: parent()?.leafLeft()
fun SyntaxNode.leafRight(): SyntaxNode? = nextSibling()?.firstLeaf() ?: parent()?.leafRight()

fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? =
  if (children().isEmpty()) takeIf { offset in startOffset until endOffset }
  else children().firstNotNullOfOrNull { it.leafByOffset(offset) }

fun SyntaxNode.sequenceLeft(inclusive: Boolean) = generateSequence(if (inclusive) this else prevSibling()) { it.prevSibling() }
fun SyntaxNode.sequenceRight(inclusive: Boolean) = generateSequence(if (inclusive) this else nextSibling()) { it.nextSibling() }
fun SyntaxNode.findLastChild(predicate: (SyntaxNode) -> Boolean) = children().lastOrNull(predicate)
