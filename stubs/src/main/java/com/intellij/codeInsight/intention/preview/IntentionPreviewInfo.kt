// Stand-in for the IDE platform's intention preview: the preview text of an intention, or none.
package com.intellij.codeInsight.intention.preview

open class IntentionPreviewInfo(val text: String?) {
  override fun toString(): String = text ?: "EMPTY"

  companion object {
    @JvmField val EMPTY = IntentionPreviewInfo(null)
  }
}
