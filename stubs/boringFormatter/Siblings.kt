// Stand-in for the editor's formatter helpers.
package boringFormatter

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.sequenceRight

/** The last sibling to the right that matches [predicate]. */
fun SyntaxNode?.lastRightSibling(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = this?.sequenceRight(false)?.lastOrNull(predicate)

fun SyntaxNode?.lastRightSibling(type: IElementType) = lastRightSibling { it.type == type }
