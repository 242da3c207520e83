// Stand-in for the editor's text model.
package andel.text

class Text(private val string: String) {
  val charCount get() = string.length.toLong()

  fun view() = this

  override fun toString() = string
}

typealias TextRange = LongRange

class TextChars(private val string: String) {
  operator fun get(offset: Long) = string[offset.toInt()]
}

class TextFragment(private val chars: CharSequence) {
  fun asCharSequence() = chars
}

fun Text.charSequence() = TextChars(toString())

fun Text.textLineAtOffset(offset: Int) = toString().let { TextFragment(it.substring(it.lastIndexOf('\n', offset - 1) + 1).substringBefore('\n')) }

fun TextFragment.indentFragmentOfLine() = TextFragment(asCharSequence().takeWhile { it == ' ' || it == '\t' })
