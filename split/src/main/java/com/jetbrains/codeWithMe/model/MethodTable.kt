package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

// Table of methods called by number; the numbers are not resolved here, so a lookup fails naming its id.
object MethodTable {
  @JvmStatic fun arguments(): Array<Any?> = arrayOf()

  @JvmStatic fun method(id: Long, key: Long): Method = throw NoSuchMethodException("method $id")
}
