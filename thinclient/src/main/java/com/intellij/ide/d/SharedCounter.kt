package com.intellij.ide.d

/** A plain counter that its users read with [get] and set with [set]. */
object SharedCounter {
  @Volatile private var count = 0

  @JvmStatic fun get(): Int = count

  @JvmStatic fun set(value: Int) { count = value }
}
