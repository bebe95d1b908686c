// Stand-in for the IDE platform's StringUtil: plain string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  /** "a.b.C" gives "a.b"; a name without dots gives "". */
  @JvmStatic fun getPackageName(fqName: String): String = fqName.substringBeforeLast('.', "")
  @JvmStatic fun decapitalize(name: String): String = if (name.isEmpty()) name else name[0].lowercaseChar() + name.substring(1)
}
