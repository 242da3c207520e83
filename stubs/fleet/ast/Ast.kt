// Stand-in for the editor's parsing API: parsers, their trees and the editor's current tree.
package fleet.ast

import andel.editor.TransientEditor
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun interface Parser {
  fun parse(text: String): AST
}

class AST(private val root: SyntaxNode) {
  fun root() = root
}

suspend fun TransientEditor.getActualAST(): AST? = language.parser.parse(document.text.toString())
