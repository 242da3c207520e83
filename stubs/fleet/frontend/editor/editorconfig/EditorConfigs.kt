// Stand-in for the editor's settings.
package fleet.frontend.editor.editorconfig

import andel.editor.TransientDocument

enum class IndentStyle { Space, Tab }

class EditorConfigs(private val indentStyle: IndentStyle = IndentStyle.Space, private val indentSize: Int = 4) {
  /**
   * The file argument is ignored, so every file gets one style and size, whereas EditorConfig
   * picks settings by file path.
   */
  fun indentStyle(file: String) = indentStyle
  fun indentSize(file: String) = indentSize
}

val TransientDocument.typingSettings get() = settings
val TransientDocument.fileAddress get() = file
