// Stand-in for the JPA model's per-language template helper; plain Java sources have none (they declare no primary constructors).
package com.intellij.jpa.jpb.model.reference

import com.intellij.psi.PsiElement
import org.jetbrains.uast.UVariable

abstract class TemplateHelper {
  abstract fun isPrimaryConstructorParameter(variable: UVariable): Boolean

  companion object {
    @JvmStatic fun getInstance(element: PsiElement): TemplateHelper? = null
  }
}
