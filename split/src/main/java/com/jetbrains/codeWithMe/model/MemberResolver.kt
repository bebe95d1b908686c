package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

// Resolves members called by number; the numbers are not resolved here, so a lookup fails naming its id.
object MemberResolver {
  @JvmStatic fun emptyArgs(): Array<Any?> = arrayOf()

  @JvmStatic fun args(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic fun method(id: Long, key: Long): Method = throw NoSuchMethodException("method $id")

  @JvmStatic fun field(id: Long, key: Long): Field = throw NoSuchFieldException("field $id")
}
