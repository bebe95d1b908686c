// Stand-in for the rd framework's logger: writes a message and its throwable at a level.
package com.jetbrains.rd.util

interface Logger {
  fun log(level: String, message: Any?, throwable: Throwable?)
}
