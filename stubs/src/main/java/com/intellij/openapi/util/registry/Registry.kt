// Stand-in for the IDE platform's registry: a boolean key is true only when the system property of that name says so.
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
}
