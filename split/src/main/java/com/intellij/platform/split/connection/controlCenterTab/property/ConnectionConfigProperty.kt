/*
 * Base of named config properties whose value is stored in a string property, with T only tagging
 * the value's type. subscribeOnChange calls the handler with the whole property view each time the
 * property fires, for as long as the lifetime lasts.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView

abstract class ConnectionConfigProperty<T>(val name: String, val value: IProperty<String>) {
  fun subscribeOnChange(lifetime: Lifetime, handler: (IPropertyView<String>) -> Unit) {
    value.advise(lifetime) { handler(value) }
  }
}
