/*
 * Drives the typing assists through the example's console commands, with the caret marked by `|`
 * in both the input and the expectation. The cases cover Enter between tags, the closing tag added
 * after `#`, and keeping the names in start and end tags in sync.
 */
package fleet.svelte.frontend

import andel.editor.Editor
import andel.editor.TransientDocument
import andel.editor.moveCaret
import andel.text.Text
import example.command
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.IndentStyle
import kotlin.test.Test
import kotlin.test.assertEquals

class SvelteTypingAssistsTest {
  /** Opens [text] with the caret at its `|`, runs the example's [commands] and gives the last print. */
  private fun edit(text: String, vararg commands: String, settings: EditorConfigs = EditorConfigs()): String {
    val editor = Editor(svelteLanguage, TransientDocument(Text(text.replace("|", "")), settings))
    // Once the `|` is removed, its index in the marked text is the caret offset, so each input
    // needs exactly one `|`.
    editor.moveCaret(text.indexOf('|').toLong())
    // Only the last command's output is compared, and at least one command is needed.
    return commands.map { editor.command(it) }.last()
  }

  @Test
  fun enterBetweenTags() {
    // Enter between block tags indents the caret one level past the line's own two spaces.
    assertEquals("  {#if x}\n      |\n  {/if}", edit("  {#if x}|{/if}", "enter"))
    assertEquals("{#if x}{:else}\n\t|\n{/if}", edit("{#if x}{:else}|{/if}", "enter", settings = EditorConfigs(IndentStyle.Tab)))
    assertEquals("<p>\n|</p>", edit("<p>|</p>", "enter"))
  }

  @Test
  fun sharpAddsClosingTag() {
    // Only a `#` typed right after `{` gains the empty `{/}` end tag.
    assertEquals("{#|}{/}", edit("{|}", "type #"))
    assertEquals("a#|", edit("a|", "type #"))
    assertEquals("#|x", edit("|x", "type #"))
    assertEquals("{foo#|}", edit("{foo|}", "type #"))
  }

  @Test
  fun typingKeepsTagNamesInSync() {
    assertEquals("{#each|}{/each}", edit("{#|}{/}", "type each"))
    assertEquals("{#eax|ch xs as i}y{/eaxch}", edit("{#ea|ch xs as i}y{/each}", "type x"))
    // `select 2 4` selects `ea`, so both names become `qch`.
    assertEquals("{#q|ch xs as i}y{/qch}", edit("{#|each xs as i}y{/each}", "select 2 4", "type q"))
    assertEquals("{#each xsz| as i}y{/each}", edit("{#each xs| as i}y{/each}", "type z"))
    // An end tag that names a different keyword is left unchanged.
    assertEquals("{#eaq|ch x as y}z{/if}", edit("{#ea|ch x as y}z{/if}", "type q"))
  }

  @Test
  fun deleteAndBackspaceKeepTagNamesInSync() {
    assertEquals("{#e|ch}{/ech}", edit("{#ea|ch}{/each}", "backspace"))
    assertEquals("{#ea|h}{/eah}", edit("{#ea|ch}{/each}", "delete"))
    assertEquals("{#|ch}{/ch}", edit("{#|each}{/each}", "select 2 4", "delete"))
    // Removing the `#` of an empty start tag also removes its `{/}`.
    assertEquals("{|}", edit("{#|}{/}", "backspace"))
    assertEquals("{|}", edit("{|#}{/}", "delete"))
    assertEquals("{#each x|}{/each}", edit("{#each x|y}{/each}", "delete"))
  }
}
