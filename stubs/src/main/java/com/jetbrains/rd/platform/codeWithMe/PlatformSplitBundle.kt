// Stand-in for the platform's split-mode message bundle: a key reads as itself, followed by its parameters.
package com.jetbrains.rd.platform.codeWithMe

object PlatformSplitBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String = (listOf(key) + params).joinToString(" ")
}
