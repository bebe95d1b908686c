// Stand-in for the IDE platform's JPQL language and its HQL dialect.
package com.intellij.jpa.ql

import com.intellij.lang.Language

open class JpqlLanguage protected constructor(base: Language?, id: String) : Language(base, id) {
  companion object {
    @JvmField val INSTANCE: JpqlLanguage = JpqlLanguage(null, "JPAQL")
    @JvmField val HQL: JpqlLanguage = JpqlLanguage(INSTANCE, "HQL")
  }
}
