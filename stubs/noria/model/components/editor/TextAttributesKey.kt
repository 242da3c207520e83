// Stand-in for the editor's highlighting keys.
package noria.model.components.editor

enum class HoverableKind { HyperLink }

data class TextAttributesKey(val name: String, val hoverable: HoverableKind? = null)
