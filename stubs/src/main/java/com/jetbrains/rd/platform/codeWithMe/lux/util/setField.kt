// Stand-in for the rd platform's Lux field setter: sets a declared field of an object (or its superclasses) by name through reflection.
package com.jetbrains.rd.platform.codeWithMe.lux.util

fun setField(target: Any?, name: String, value: Any?) {
  if (target == null) return
  var cls: Class<*>? = target.javaClass
  while (cls != null) {
    val field = cls.declaredFields.find { it.name == name }
    if (field != null) {
      field.isAccessible = true
      field.set(target, value)
      return
    }
    cls = cls.superclass
  }
  throw NoSuchFieldException(name)
}
