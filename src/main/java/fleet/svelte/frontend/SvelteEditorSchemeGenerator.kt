package fleet.svelte.frontend

import noria.model.components.editor.TextAttributesKey

/**
 * The highlighting keys of Svelte's own syntax: block keywords, block parameters and the braces of
 * `{expression}`.
 */
class SvelteEditorSchemeGenerator {
  /**
   * These key names are the ones the highlight test expects in the output.
   */
  val keyword = TextAttributesKey("svelte.keyword")
  val parameter = TextAttributesKey("svelte.parameter")
  val punctuation = TextAttributesKey("svelte.punctuation")
}
