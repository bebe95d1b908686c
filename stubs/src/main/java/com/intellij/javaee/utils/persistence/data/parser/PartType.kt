// Stand-in for the derived-query parser's PartType: a condition kind, its keywords in method names and how many arguments it takes.
package com.intellij.javaee.utils.persistence.data.parser

class PartType private constructor(val name: String, val numberOfArguments: Int, val keywords: List<String>) {
  override fun toString() = name

  companion object {
    @JvmStatic fun create(name: String, keywords: Array<String>): PartType = PartType(name, 1, keywords.toList())
    @JvmStatic fun create(name: String, numberOfArguments: Int, keywords: Array<String>): PartType = PartType(name, numberOfArguments, keywords.toList())
  }
}
