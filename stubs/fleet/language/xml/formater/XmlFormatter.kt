// Stand-in for the editor's HTML formatter rules: void elements open no range, so it adds none.
package fleet.language.xml.formater

import boringFormatter.indenter.IndentingRulesBuilder

fun IndentingRulesBuilder.ignoreHtmlSingletonTagsRule() {}
