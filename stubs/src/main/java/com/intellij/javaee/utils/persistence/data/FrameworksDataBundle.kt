// Stand-in for the IDE platform's data-frameworks message bundle: messages/FrameworksDataBundle.properties of the stand-in.
package com.intellij.javaee.utils.persistence.data

import java.text.MessageFormat
import java.util.ResourceBundle

object FrameworksDataBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.FrameworksDataBundle") }
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
