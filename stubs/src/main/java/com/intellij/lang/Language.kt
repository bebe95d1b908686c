// Stand-in for the IDE platform's Language: an ID, an optional base language and a registry by ID.
package com.intellij.lang

import com.intellij.openapi.fileTypes.LanguageFileType
import java.util.concurrent.ConcurrentHashMap

open class Language protected constructor(private val baseLanguage: Language?, private val id: String) {
  protected constructor(id: String) : this(null, id)

  init { REGISTERED.putIfAbsent(id, this) }

  fun getID(): String = id
  fun getBaseLanguage(): Language? = baseLanguage
  fun isKindOf(other: Language): Boolean = generateSequence(this) { it.baseLanguage }.any { it == other }
  open fun getDisplayName(): String = id
  open fun getAssociatedFileType(): LanguageFileType? = null
  override fun toString() = "Language: $id"

  companion object {
    private val REGISTERED = ConcurrentHashMap<String, Language>()
    @JvmStatic fun findLanguageByID(id: String?): Language? = id?.let { REGISTERED[it] }
  }
}
