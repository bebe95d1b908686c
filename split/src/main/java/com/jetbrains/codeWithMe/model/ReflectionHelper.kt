package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

// Calls members by number; the numbers are not resolved here, so a lookup fails naming its id.
object ReflectionHelper {
  @JvmStatic fun noArgs(): Array<Any?> = arrayOf()

  @JvmStatic fun lookupArguments(): Array<Any?> = arrayOf()

  @JvmStatic fun args(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic fun packArguments(vararg values: String): Array<Any?> = arrayOf(*values)

  @JvmStatic fun findMethod(id: Long, key: Long): Method = throw NoSuchMethodException("method $id")

  @JvmStatic fun lookupMethod(id: Long, key: Long): Method = findMethod(id, key)

  @JvmStatic fun resolveMethod(id: Long, key: Long): Method = findMethod(id, key)

  @JvmStatic fun findField(id: Long, key: Long): Field = throw NoSuchFieldException("field $id")
}
