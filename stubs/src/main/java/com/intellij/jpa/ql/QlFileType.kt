// Stand-in for the IDE platform's query-language file type: named after its language, extension from the language ID.
package com.intellij.jpa.ql

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

open class QlFileType(language: JpqlLanguage, private val icon: Icon?) : LanguageFileType(language) {
  override fun getName(): String = getLanguage().getID()
  override fun getDescription(): String = getLanguage().getDisplayName()
  override fun getDefaultExtension(): String = getLanguage().getID().lowercase()
  override fun getIcon(): Icon? = icon
}
