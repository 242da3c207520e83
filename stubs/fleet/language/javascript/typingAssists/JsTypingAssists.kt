// Stand-in for the host editor's JS/XML typing assists (fleet.language.javascript.typingAssists): it has none.
package fleet.language.javascript.typingAssists

import fleet.frontend.editor.typing.TypingAssistsBuilder

val jsXmlLikeTypingAssists = TypingAssistsBuilder()
