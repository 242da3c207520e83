// Stand-in for the editor's typing assists: the assist builder and the host's dispatch.
package fleet.frontend.editor.typing

import andel.editor.TransientEditor
import andel.editor.moveCaret
import andel.editor.replace
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

enum class TypingAssistPropagationResult { Continue, Stop }

enum class TypingAction { Enter, Char, Delete, Backspace }

enum class SelectionFilter { Caret, CaretAndSelection }

class TypingEvent(val input: String)

interface TypingAssistScope : TransientEditor {
  val continuePropagation get() = TypingAssistPropagationResult.Continue
  val stopPropagation get() = TypingAssistPropagationResult.Stop
}

class TypingAssist(val action: TypingAction, val id: String) {
  val caretAndSelection = SelectionFilter.CaretAndSelection
  internal var inputFilter: String? = null
  internal var selectionFilter = SelectionFilter.Caret
  internal var body: suspend TypingAssistScope.(TypingEvent) -> TypingAssistPropagationResult = { continuePropagation }

  fun setInputFilter(input: String) {
    inputFilter = input
  }

  fun setSelectionFilter(filter: SelectionFilter) {
    selectionFilter = filter
  }

  fun handler(body: suspend TypingAssistScope.(TypingEvent) -> TypingAssistPropagationResult) {
    this.body = body
  }
}

class TypingAssistsBuilder {
  internal val assists = mutableListOf<TypingAssist>()

  private fun add(action: TypingAction, id: String, body: TypingAssist.() -> Unit) = assists.add(TypingAssist(action, id).apply(body))

  fun enter(id: String, body: TypingAssist.() -> Unit) = add(TypingAction.Enter, id, body)
  fun char(id: String, body: TypingAssist.() -> Unit) = add(TypingAction.Char, id, body)
  fun delete(id: String, body: TypingAssist.() -> Unit) = add(TypingAction.Delete, id, body)
  fun backspace(id: String, body: TypingAssist.() -> Unit) = add(TypingAction.Backspace, id, body)
}

fun assists(body: TypingAssistsBuilder.() -> Unit) = TypingAssistsBuilder().apply(body)

fun unite(builders: List<TypingAssistsBuilder>) = TypingAssistsBuilder().apply { builders.forEach { assists += it.assists } }

/** The host's part: [action] goes through the assists in order until one stops, else the plain action is done. */
fun TransientEditor.perform(assists: TypingAssistsBuilder, action: TypingAction, input: String = "") {
  val scope = object : TypingAssistScope, TransientEditor by this {}
  val selection = currentCaret.selection
  val stopped = assists.assists.any { assist ->
    assist.action == action && (assist.inputFilter ?: input) == input &&
      (selection.length == 0L || assist.selectionFilter == SelectionFilter.CaretAndSelection) &&
      runHandler { assist.body(scope, TypingEvent(input)) } == TypingAssistPropagationResult.Stop
  }
  if (stopped) return
  val (start, end) = when {
    selection.length > 0 || action == TypingAction.Char || action == TypingAction.Enter -> selection.start to selection.end
    action == TypingAction.Delete -> selection.start to minOf(selection.end + 1, document.text.charCount)
    else -> maxOf(selection.start - 1, 0) to selection.end
  }
  val text = when (action) {
    TypingAction.Char -> input
    TypingAction.Enter -> "\n"
    else -> ""
  }
  replace(start.toInt(), end.toInt(), text)
  moveCaret(start + text.length)
}

private fun <T> runHandler(handler: suspend () -> T): T {
  var result: Result<T>? = null
  handler.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  return result!!.getOrThrow()
}
