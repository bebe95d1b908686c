// Stand-in for the IDE platform's editor colours: the global scheme with its font preferences, and the topic of scheme changes.
package com.intellij.openapi.editor.colors

import com.intellij.util.messages.Topic

fun interface EditorColorsListener {
  fun globalSchemeChange()
}

class FontPreferences(val fontFamily: String = "Monospaced", private val size: Float = 13f) {
  val regularSubFamily: String? = null
  val boldSubFamily: String? = null

  fun getSize2D(fontFamily: String): Float = size
}

class EditorColorsScheme(val fontPreferences: FontPreferences = FontPreferences())

open class EditorColorsManager {
  open val globalScheme: EditorColorsScheme = EditorColorsScheme()

  companion object {
    @JvmField val TOPIC: Topic<EditorColorsListener> = Topic("global scheme changes", EditorColorsListener::class.java)

    @JvmStatic fun getInstance(): EditorColorsManager = instance
    private val instance = EditorColorsManager()
  }
}
