// Stand-in for the IDE's message bundle: a message is its key followed by its parameters.
package com.intellij.ide

object IdeBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String = (listOf(key) + params).joinToString(" ")
}
