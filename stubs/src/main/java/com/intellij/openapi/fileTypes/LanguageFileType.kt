// Stand-in for the IDE platform's LanguageFileType: a file type of a language.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import javax.swing.Icon

abstract class LanguageFileType(private val language: Language) {
  fun getLanguage(): Language = language
  abstract fun getName(): String
  abstract fun getDescription(): String
  abstract fun getDefaultExtension(): String
  abstract fun getIcon(): Icon?
  override fun toString() = getName()
}
