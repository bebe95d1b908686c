package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** Messages of the split backend, from messages/SplitBackendBundle.properties; a key the bundle lacks reads as itself. */
object SplitBackendBundle {
  private val bundle: ResourceBundle? by lazy {
    try { ResourceBundle.getBundle("messages.SplitBackendBundle") } catch (_: MissingResourceException) { null }
  }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val resourceBundle = bundle
    return if (resourceBundle != null && resourceBundle.containsKey(key)) MessageFormat.format(resourceBundle.getString(key), *params) else key
  }
}
