// Stand-in for the derived-query parser's PartTypes: the condition kinds a parser context knows, and the one for a bare property.
package com.intellij.javaee.utils.persistence.data.parser

abstract class PartTypes {
  abstract fun getPartTypes(): List<PartType>
  abstract fun getDefaultType(): PartType
}
