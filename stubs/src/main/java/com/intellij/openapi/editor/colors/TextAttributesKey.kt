// Stand-in for the IDE platform's text attributes key: a named colour-scheme key, one instance per name.
package com.intellij.openapi.editor.colors

import java.util.concurrent.ConcurrentHashMap

class TextAttributesKey private constructor(val externalName: String) {
  override fun toString(): String = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic fun createTextAttributesKey(externalName: String): TextAttributesKey =
      keys.computeIfAbsent(externalName) { TextAttributesKey(it) }
  }
}
