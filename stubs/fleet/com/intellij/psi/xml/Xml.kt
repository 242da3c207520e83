// Stand-in for the editor's XML/HTML token and element types.
package fleet.com.intellij.psi.xml

import fleet.com.intellij.psi.tree.IElementType

object XmlTokenType {
  val XML_NAME = IElementType("XML_NAME")
  val XML_START_TAG_START = IElementType("XML_START_TAG_START")
  val XML_END_TAG_START = IElementType("XML_END_TAG_START")
  val XML_TAG_END = IElementType("XML_TAG_END")
  val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END")
  val XML_EQ = IElementType("XML_EQ")
  val XML_ATTRIBUTE_VALUE_TOKEN = IElementType("XML_ATTRIBUTE_VALUE_TOKEN")
  val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS")
  /**
   * This is a type of its own here, while IntelliJ's XmlTokenType sets XML_WHITE_SPACE to
   * TokenType.WHITE_SPACE.
   */
  val XML_WHITE_SPACE = IElementType("XML_WHITE_SPACE")
  val XML_REAL_WHITE_SPACE = IElementType("XML_REAL_WHITE_SPACE")
}

object XmlElementType {
  val HTML_DOCUMENT = IElementType("HTML_DOCUMENT")
  val XML_ATTRIBUTE = IElementType("XML_ATTRIBUTE")
}
