// Stand-in for the editor's editing core: document, caret and edits.
package andel.editor

import andel.text.Text
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.Language

class TransientDocument(var text: Text, val settings: EditorConfigs = EditorConfigs(), val file: String = "")

class Selection(val start: Long, val end: Long) {
  val length get() = end - start
}

/** The caret at [offset]; a selection runs from [anchor] to it. */
class Caret(val offset: Long, private val anchor: Long = offset) {
  val selection get() = Selection(minOf(offset, anchor), maxOf(offset, anchor))

  internal fun map(move: (Long) -> Long) = Caret(move(offset), move(anchor))
}

interface TransientEditor {
  val language: Language
  val document: TransientDocument
  var currentCaret: Caret
}

class Editor(override val language: Language, override val document: TransientDocument) : TransientEditor {
  override var currentCaret = Caret(0)
}

/** An edit before the caret or selection shifts it; one after leaves it. */
fun TransientEditor.replace(start: Int, end: Int, text: String) {
  document.text = Text(document.text.toString().replaceRange(start, end, text))
  currentCaret = currentCaret.map { if (it >= end) it + text.length - (end - start) else if (it > start) start.toLong() else it }
}

fun TransientEditor.insert(offset: Long, text: String) = replace(offset.toInt(), offset.toInt(), text)

fun TransientEditor.moveCaret(offset: Long) {
  currentCaret = Caret(offset)
}

fun TransientEditor.insertBeforeCaret(text: String) = insert(currentCaret.offset, text)

fun TransientEditor.insertAfterCaret(text: String) {
  val caret = currentCaret
  insertBeforeCaret(text)
  currentCaret = caret
}

fun TransientEditor.deleteBeforeCaret(count: Int) = replace(currentCaret.offset.toInt() - count, currentCaret.offset.toInt(), "")

fun TransientEditor.deleteAfterCaret(count: Int) = replace(currentCaret.offset.toInt(), currentCaret.offset.toInt() + count, "")
