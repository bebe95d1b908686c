package com.intellij.spring.data.utils

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * Messages of the Spring Data support, from messages/SpringDataBundle.properties.
 */
object SpringDataBundle {
  private const val BUNDLE = "messages.SpringDataBundle"

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
}
