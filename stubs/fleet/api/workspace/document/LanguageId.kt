// Stand-in for the editor's language identifier.
package fleet.api.workspace.document

data class LanguageId(val id: String)
