package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

// Calls members by number; the numbers are not resolved here, so a lookup fails naming its id.
object ReflectionSupport {
  @JvmStatic fun noArgs(): Array<Any?> = arrayOf()

  @JvmStatic fun args(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic fun argumentsOf(value: String): Array<Any?> = arrayOf(value)

  @JvmStatic fun method(id: Long, key: Long): Method = throw NoSuchMethodException("method $id")

  @JvmStatic fun findMethod(id: Long, key: Long): Method = method(id, key)

  @JvmStatic fun field(id: Long, key: Long): Field = throw NoSuchFieldException("field $id")
}
