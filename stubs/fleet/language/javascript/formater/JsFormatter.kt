// Stand-in for the editor's JavaScript formatter rules.
package fleet.language.javascript.formater

import boringFormatter.breaker.LineBreakRulesBuilder
import boringFormatter.breaker.SpacerRulesBuilder
import boringFormatter.indenter.IndentingRulesBuilder
import boringFormatter.lastRightSibling
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.sequenceRight

/** Indents between a tag's `>` and its `</`, and between a code `{` and its matching `}`. */
fun IndentingRulesBuilder.jsIndentingRules() {
  rule("js:tag-body") {
    startsAt { type == XmlTokenType.XML_TAG_END }
    endsBefore { lastRightSibling(XmlTokenType.XML_END_TAG_START) }
  }
  rule("js:braces") {
    startsAt { type == JSTokenTypes.LBRACE }
    endsBefore {
      var depth = 0
      sequenceRight(false).firstOrNull {
        if (it.type == JSTokenTypes.LBRACE) depth++
        it.type == JSTokenTypes.RBRACE && depth-- == 0
      }
    }
  }
}

fun LineBreakRulesBuilder.jsLineBreakRules() {}
fun SpacerRulesBuilder.jsSpaceRules() {}
