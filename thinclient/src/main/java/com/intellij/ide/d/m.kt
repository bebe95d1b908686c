package com.intellij.ide.d

/** A plain counter that its users read with [d] and set with [d] (Int). */
object m {
  @Volatile private var count = 0

  @JvmStatic fun d(): Int = count

  @JvmStatic fun d(value: Int) { count = value }
}
