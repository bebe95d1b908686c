// Stand-in for the IDE platform's GenericValue: a value with its string form.
package com.intellij.util.xml

interface GenericValue<T> {
  fun getValue(): T?
  fun getStringValue(): String?
}
