// Stand-in for the IDE platform's Language: an ID and an optional base language.
package com.intellij.lang

import com.intellij.openapi.fileTypes.LanguageFileType

open class Language protected constructor(private val baseLanguage: Language?, private val id: String) {
  protected constructor(id: String) : this(null, id)

  fun getID(): String = id
  fun getBaseLanguage(): Language? = baseLanguage
  open fun getDisplayName(): String = id
  open fun getAssociatedFileType(): LanguageFileType? = null
  override fun toString() = "Language: $id"
}
