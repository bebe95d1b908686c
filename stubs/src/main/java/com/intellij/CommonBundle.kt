// Stand-in for the IDE's common message bundle: messages/CommonBundle.properties.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

object CommonBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.CommonBundle").getString(key), *params)

  @JvmStatic fun getCancelButtonText(): String = "Cancel"
}
