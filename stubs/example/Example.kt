// The example: a small console editor standing in for the host editor. It opens FILE with svelteLanguage and runs commands from stdin, one a line.
package example

import andel.editor.Caret
import andel.editor.Editor
import andel.editor.TransientDocument
import andel.editor.TransientEditor
import andel.editor.moveCaret
import andel.editor.replace
import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.typing.TypingAction
import fleet.frontend.editor.typing.perform
import fleet.frontend.lang.escaped
import fleet.svelte.frontend.svelteLanguage
import java.io.File

fun main(args: Array<String>) {
  val path = args.singleOrNull() ?: return println("usage: mvn -q compile exec:java -Dexec.args=FILE")
  val editor = Editor(svelteLanguage, TransientDocument(Text(File(path).readText()), file = path))
  generateSequence(::readLine).forEach { println(editor.command(it)) }
}

/** Every node, two spaces a level: `TYPE start-end`, leaves also `'text'`. */
fun tree(node: SyntaxNode, depth: Int = 0): List<String> =
  listOf("  ".repeat(depth) + "${node.type} ${node.startOffset}-${node.endOffset}" + if (node.firstChild() == null) " '${node.text.escaped()}'" else "") +
    node.children().flatMap { tree(it, depth + 1) }

/** Runs one command and gives what it prints. */
fun TransientEditor.command(line: String): String {
  val argument = line.substringAfter(' ', "")
  val text = document.text.toString()
  when (line.substringBefore(' ')) {
    "tree" -> return tree(language.parser.parse(text).root()).joinToString("\n")
    "highlight" -> return language.highlights(text).joinToString("\n")
    "outline" -> return language.outline(text).joinToString("\n")
    "format" -> return language.format(text, document.settings).also { replace(0, text.length, it) }
    "caret" -> moveCaret(argument.toLong())
    "select" -> argument.split(' ').let { currentCaret = Caret(it[1].toLong(), it[0].toLong()) }
    "type" -> argument.forEach { perform(language.typingAssists, TypingAction.Char, it.toString()) }
    "enter" -> perform(language.typingAssists, TypingAction.Enter)
    "backspace" -> perform(language.typingAssists, TypingAction.Backspace)
    "delete" -> perform(language.typingAssists, TypingAction.Delete)
    "print" -> {}
    else -> return "unknown command: $line"
  }
  return document.text.toString().replaceRange(currentCaret.offset.toInt(), currentCaret.offset.toInt(), "|")
}
