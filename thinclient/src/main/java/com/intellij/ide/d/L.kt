package com.intellij.ide.d

import com.intellij.ide.collab.KeyUtil

/** The settings messages under the name that the options panel (ide/d/g/D/l.java) uses: [KeyUtil.message]. */
object L {
  @JvmStatic fun D(key: Long, messageKey: String): String = KeyUtil.message(key, messageKey)
}
