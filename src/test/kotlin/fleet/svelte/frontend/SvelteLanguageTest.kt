/*
 * Runs svelteLanguage on literal inputs and compares the results with literal expectations. The
 * tests cover the parser's tree shape, highlighting keys with their offsets, the outline with fold
 * ranges, and the formatter's spacing, line breaks and indentation with spaces or tabs.
 */
package fleet.svelte.frontend

import andel.text.Text
import boringFormatter.breaker.ReplaceOp
import dev.blachut.svelte.lang.psi.SvelteElementTypes.BRANCH
import dev.blachut.svelte.lang.psi.SvelteElementTypes.EACH_BLOCK
import dev.blachut.svelte.lang.psi.SvelteElementTypes.IF_BLOCK
import dev.blachut.svelte.lang.psi.SvelteJSElementTypes.EMBEDDED_CONTENT_MODULE
import dev.blachut.svelte.lang.psi.SvelteJSElementTypes.PARAMETER
import dev.blachut.svelte.lang.psi.SvelteTagElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.IndentStyle
import kotlin.test.Test
import kotlin.test.assertEquals

class SvelteLanguageTest {
  /**
   * Flattens the tree root first and depth first, so the lookups below find nodes at any depth.
   */
  private fun SyntaxNode.all(): List<SyntaxNode> = listOf(this) + children().flatMap { it.all() }

  @Test
  fun parse() {
    val text = "<p class=\"a\">{#if a}x{:else}y{/if}{#each items as item}{item}{/each}</p><script>let a // note\nb()</script>"
    val nodes = svelteLanguage.parser.parse(text).root().all()
    fun node(type: IElementType) = nodes.first { it.type == type }
    assertEquals("class=\"a\"", node(XmlElementType.XML_ATTRIBUTE).text)
    // `{:else}` starts a second BRANCH, while `{/if}` stays outside both branches as the block's
    // last child.
    assertEquals(listOf(BRANCH, BRANCH, SvelteTagElementTypes.IF_END), node(IF_BLOCK).children().map { it.type })
    assertEquals(SvelteTagElementTypes.IF_START, node(IF_BLOCK).firstChild()?.firstChild()?.type)
    assertEquals(SvelteTagElementTypes.ELSE_CLAUSE, node(IF_BLOCK).children()[1].firstChild()?.type)
    assertEquals(SvelteTagElementTypes.EACH_END, node(EACH_BLOCK).lastChild()?.type)
    assertEquals(SvelteTagElementTypes.EACH_START, node(PARAMETER).parent()?.type)
    assertEquals("item", node(PARAMETER).text)
    assertEquals("let a // note\nb()", node(EMBEDDED_CONTENT_MODULE).text)
    // The line comment ends at the newline, so `b()` after it still belongs to the script body.
    assertEquals(node(EMBEDDED_CONTENT_MODULE), node(JSTokenTypes.END_OF_LINE_COMMENT).parent())
  }

  @Test
  fun highlight() {
    // Each entry is start-end, then key, then text, so `await` sits at 12-17 after `<p id="a">{#`.
    // Only the braces of the plain `{v}` are punctuation; block braces and the awaited `p` get no
    // entry.
    val expected = """
      1-2 html.tag.name+HyperLink 'p'
      3-5 html.tag.name 'id'
      12-17 svelte.keyword 'await'
      20-24 svelte.keyword 'then'
      25-26 svelte.parameter 'v'
      27-28 svelte.punctuation '{'
      29-30 svelte.punctuation '}'
      32-37 svelte.keyword 'await'
      40-41 html.tag.name+HyperLink 'p'
    """.trimIndent()
    assertEquals(expected, svelteLanguage.highlights("<p id=\"a\">{#await p then v}{v}{/await}</p>").joinToString("\n"))
  }

  @Test
  fun structure() {
    // Each fold runs from the end of the start tag to the start of the end tag, so p folds over
    // `a` at 8-9. br and img have no end tag and so get no fold.
    val expected = listOf("div 0-29 fold 5-23", "  p 5-13 fold 8-9", "  br 13-17", "  img 17-23")
    assertEquals(expected, svelteLanguage.outline("<div><p>a</p><br><img/></div>"))
  }

  @Test
  fun lineBreaksAndSpaces() {
    // The expectation drops the spaces before `}` and after `{:`, folds `Hello   ` to one space,
    // rejoins `{#` with `each` across the newline and leaves `a{b}` unspaced.
    val text = "{#if cond }Hello   {name} a{b}\n{: else}\n{#\neach xs as x}{/each}{/if}"
    assertEquals("{#if cond}Hello {name} a{b}\n{:else}\n    {#each xs as x}{/each}{/if}", svelteLanguage.format(text, EditorConfigs()))
    val two = "{#if a }x{/if}{#if b }y{/if}"
    // Range 0..14 covers only the first block, so only its space at offset 6 is removed and the
    // second block's space is kept.
    val ops = SvelteLineBreakerAndSpacer.createLineBreakingAndSpacingOps(EditorConfigs(), Text(two), svelteLanguage.parser.parse(two).root(), 0L..14L)
    assertEquals(listOf(ReplaceOp(6L until 7L, "")), ops)
  }

  @Test
  fun indentation() {
    // `{#foo}` and `{/foo}` parse as plain content expressions because foo is no block keyword,
    // yet `y` between them is still expected one level deeper.
    val text = "{#if a}\n<div>\nx\n<br>\n</div>\n{:else}\n{#each xs as x}\n{#foo}\ny\n{/foo}\n{/each}\n{/if}"
    val expected = "{#if a}\n    <div>\n        x\n        <br>\n    </div>\n{:else}\n    {#each xs as x}\n        {#foo}\n" +
      "            y\n        {/foo}\n    {/each}\n{/if}"
    assertEquals(expected, svelteLanguage.format(text, EditorConfigs()))
    assertEquals(expected.replace("    ", "\t"), svelteLanguage.format(text, EditorConfigs(IndentStyle.Tab)))
  }
}
