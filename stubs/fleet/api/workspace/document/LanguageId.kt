// Stand-in for the host editor's language identifier (fleet.api.workspace.document).
package fleet.api.workspace.document

data class LanguageId(val id: String)
