// Stand-in for the rd framework's error logging shorthand.
package com.jetbrains.rd.util

fun Logger.error(message: Any?, throwable: Throwable? = null) = log("ERROR", message, throwable)
