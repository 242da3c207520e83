// Stand-in for the editor's JS/XML typing assists: it has none.
package fleet.language.javascript.typingAssists

import fleet.frontend.editor.typing.TypingAssistsBuilder

val jsXmlLikeTypingAssists = TypingAssistsBuilder()
