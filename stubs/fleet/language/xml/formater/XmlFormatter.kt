// Stand-in for the host editor's HTML formatter rules (fleet.language.xml.formater): void elements open no range, so it adds none.
package fleet.language.xml.formater

import boringFormatter.indenter.IndentingRulesBuilder

fun IndentingRulesBuilder.ignoreHtmlSingletonTagsRule() {}
