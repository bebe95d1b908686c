package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

// The reflection helper under the one-letter names that the options panel (ide/d/g/D/l.java) calls; see ReflectionSupport.
object x {
  @JvmStatic fun a(vararg values: Any?): Array<Any?> = ReflectionSupport.args(*values)

  @JvmStatic fun d(id: Long, key: Long): Method = ReflectionSupport.method(id, key)

  @JvmStatic fun c(id: Long, key: Long): Field = ReflectionSupport.field(id, key)
}
