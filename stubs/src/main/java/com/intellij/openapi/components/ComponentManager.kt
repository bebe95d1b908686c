// Stand-in for the IDE platform's component manager: a plain registry of service instances by class.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable

open class ComponentManager : Disposable {
  private val services = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()

  /** Registers [instance] as the service of [cls]; the example and tests fill the registry. */
  fun <T : Any> registerService(cls: Class<T>, instance: T) { services[cls] = instance }

  fun <T : Any> getServiceIfCreated(cls: Class<T>): T? = cls.cast(services[cls])
  fun <T : Any> getService(cls: Class<T>): T? = getServiceIfCreated(cls)

  override fun dispose() { services.clear() }
}
