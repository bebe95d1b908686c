// Stand-in for the IDE platform's CommonClassNames: qualified names of JDK classes.
package com.intellij.psi

object CommonClassNames {
  const val JAVA_LANG_OBJECT = "java.lang.Object"
  const val JAVA_LANG_STRING = "java.lang.String"
  const val JAVA_UTIL_OPTIONAL = "java.util.Optional"
  const val JAVA_UTIL_COLLECTION = "java.util.Collection"
}
