package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** Messages of the split frontend, from messages/PlatformFrontendSplitBundle.properties; a key the bundle lacks reads as itself. */
object PlatformFrontendSplitBundle {
  private const val BUNDLE = "messages.PlatformFrontendSplitBundle"

  private val bundle: ResourceBundle? by lazy {
    try { ResourceBundle.getBundle(BUNDLE) } catch (_: MissingResourceException) { null }
  }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val resourceBundle = bundle
    return if (resourceBundle != null && resourceBundle.containsKey(key)) MessageFormat.format(resourceBundle.getString(key), *params) else key
  }
}
