// Stand-in for the host editor's highlighting keys (noria.model.components.editor).
package noria.model.components.editor

enum class HoverableKind { HyperLink }

data class TextAttributesKey(val name: String, val hoverable: HoverableKind? = null)
