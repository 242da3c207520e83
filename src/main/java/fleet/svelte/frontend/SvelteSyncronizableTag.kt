/*
 * Pairs a tag's opening and closing nodes with its previous name.
 */
package fleet.svelte.frontend

import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class SvelteSyncronizableTag(val openingTag: SyntaxNode, val closingTag: SyntaxNode, val oldTagName: String)
