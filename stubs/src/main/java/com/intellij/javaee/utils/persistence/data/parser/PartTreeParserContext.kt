// Stand-in for the derived-query parser's context: the part types, the keyword template (a format with one %s) and the method-name prefixes.
package com.intellij.javaee.utils.persistence.data.parser

import java.util.regex.Pattern

interface PartTreeParserContext {
  fun types(): PartTypes
  fun keywordTemplate(): String
  fun prefixTemplates(): Array<Pattern>
}
