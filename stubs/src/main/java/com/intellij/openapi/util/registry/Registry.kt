// Stand-in for the IDE platform's registry: a key's value is the system property of that name (a boolean key is true only when it says so).
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic fun `is`(key: String): Boolean = java.lang.Boolean.getBoolean(key)
  @JvmStatic fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBooleanStrictOrNull() ?: defaultValue
  @JvmStatic fun get(key: String): RegistryValue = RegistryValue(key)
  @JvmStatic fun stringValue(key: String): String = System.getProperty(key, "")
  @JvmStatic fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int =
    (System.getProperty(key)?.toIntOrNull() ?: defaultValue).coerceIn(minValue, maxValue)
}
