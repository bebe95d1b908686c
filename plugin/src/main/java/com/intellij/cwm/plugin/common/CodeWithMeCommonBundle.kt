package com.intellij.cwm.plugin.common

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** Messages shared by the plug-in's parts, from messages/CodeWithMeCommonBundle.properties; a key the bundle lacks reads as itself. */
object CodeWithMeCommonBundle {
  private val bundle: ResourceBundle? by lazy {
    try { ResourceBundle.getBundle("messages.CodeWithMeCommonBundle") } catch (_: MissingResourceException) { null }
  }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val resourceBundle = bundle
    return if (resourceBundle != null && resourceBundle.containsKey(key)) MessageFormat.format(resourceBundle.getString(key), *params) else key
  }
}
