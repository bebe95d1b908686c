// Stand-in for the IDE platform's PsiModifier: modifier keywords.
package com.intellij.psi

object PsiModifier {
  const val PUBLIC = "public"
  const val PRIVATE = "private"
  const val PROTECTED = "protected"
  const val STATIC = "static"
  const val FINAL = "final"
  const val ABSTRACT = "abstract"
  const val DEFAULT = "default"
  const val TRANSIENT = "transient"
}
