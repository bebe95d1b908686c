package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

// Lookup of methods called by number; the numbers are not resolved here, so a lookup fails naming its id.
object MethodLookup {
  @JvmStatic fun callArguments(): Array<Any?> = arrayOf()

  @JvmStatic fun findMethod(id: Long, key: Long): Method = throw NoSuchMethodException("method $id")
}
