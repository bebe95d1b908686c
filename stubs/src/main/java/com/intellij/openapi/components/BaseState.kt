// Stand-in for the IDE platform's persisted state base: properties declared with property(default) are kept and listed with their defaults.
package com.intellij.openapi.components

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Here property() only keeps values in memory; the IDE platform's BaseState also tracks a
 * modification count.
 */
abstract class BaseState {
  private val properties = ArrayList<StoredProperty<Any>>()

  fun __getProperties(): List<StoredProperty<Any>> = properties

  @Suppress("UNCHECKED_CAST")
  protected fun <T : Any> property(defaultValue: T): PropertyDelegateProvider<BaseState, StoredProperty<T>> =
    PropertyDelegateProvider { _, property -> StoredProperty(property.name, defaultValue).also { properties.add(it as StoredProperty<Any>) } }
}

class StoredProperty<T>(val name: String?, private val defaultValue: T) : ReadWriteProperty<BaseState, T> {
  private var value: T = defaultValue

  override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

  override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
    this.value = value
  }

  fun isEqualToDefault(): Boolean = value == defaultValue
}
