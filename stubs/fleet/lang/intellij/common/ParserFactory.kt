// Stand-in for the editor's bridge to marker-based parsers: lexer, marker builder, parser factory.
package fleet.lang.intellij.common

import fleet.ast.AST
import fleet.ast.Parser
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

val SyntaxNode.elementType: IElementType get() = type

class Token(val type: IElementType, val start: Int, val end: Int)

fun interface Lexer {
  fun tokenize(text: String): List<Token>
}

/**
 * This takes no root type, unlike IntelliJ's PsiParser.parse(root, builder); here builder.root()
 * always wraps the result in a node typed FILE.
 */
fun interface PsiParser {
  fun parse(builder: PsiBuilder)
}

/** Skipped tokens become leaves of the node open when the next token or marker comes. */
class PsiBuilder(private val text: String, private val tokens: List<Token>, private val skipped: TokenSet) {
  private var index = 0
  private val open = mutableListOf(Marker(0))

  /**
   * This marker has only done and drop, without the rollbackTo, precede or error that IntelliJ's
   * PsiBuilder.Marker offers.
   */
  inner class Marker internal constructor(private val start: Int) {
    internal val children = mutableListOf<SyntaxNode>()

    fun done(type: IElementType) {
      close()
      open.last().children += SyntaxNode(type, start.toLong(), children.lastOrNull()?.endOffset ?: start.toLong(), text, children)
    }

    fun drop() {
      close()
      open.last().children += children
    }

    private fun close() = check(open.removeLast() === this) { "markers must be closed innermost first" }
  }

  private fun next(from: Int): Int {
    var i = from
    while (i < tokens.size && tokens[i].type in skipped) i++
    return i
  }

  private fun flush(until: Int) {
    while (index < minOf(until, tokens.size)) {
      val token = tokens[index++]
      open.last().children += SyntaxNode(token.type, token.start.toLong(), token.end.toLong(), text)
    }
  }

  val tokenType get() = lookAhead(0)
  val tokenText get() = tokens.getOrNull(next(index))?.let { text.substring(it.start, it.end) }

  fun lookAhead(steps: Int): IElementType? {
    var i = next(index)
    repeat(steps) { i = next(i + 1) }
    return tokens.getOrNull(i)?.type
  }

  fun eof() = next(index) >= tokens.size
  fun advanceLexer() {
    if (!eof()) flush(next(index) + 1)
  }

  fun mark(): Marker {
    flush(next(index))
    return Marker(tokens.getOrNull(index)?.start ?: text.length).also { open += it }
  }

  internal fun root(): SyntaxNode {
    flush(tokens.size)
    return SyntaxNode(IElementType("FILE"), 0, text.length.toLong(), text, open.single().children)
  }
}

object ParserFactory {
  fun stateful(create: () -> Parser) = Parser { create().parse(it) }

  fun createMarkerParser(
    parser: PsiParser,
    lexer: () -> Lexer,
    createPsi: Boolean,
    whitespaces: TokenSet,
    comments: TokenSet,
    syntaxExtension: Any?,
  ) = Parser { text ->
    val builder = PsiBuilder(text, lexer().tokenize(text), TokenSet.orSet(whitespaces, comments))
    parser.parse(builder)
    AST(builder.root())
  }
}
