// Stand-in for the IDE platform's TextRange: a start/end offset pair in a text.
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
  val length: Int get() = endOffset - startOffset
  fun substring(text: String): String = text.substring(startOffset, endOffset)
  override fun equals(other: Any?) = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
  override fun hashCode() = startOffset * 31 + endOffset
  override fun toString() = "($startOffset,$endOffset)"
  companion object {
    @JvmField val EMPTY_RANGE = TextRange(0, 0)
    @JvmStatic fun create(startOffset: Int, endOffset: Int) = TextRange(startOffset, endOffset)
  }
}
