// Stand-in for the rd framework's protocol: a named connection that holds the models bound to it, one per model class.
package com.jetbrains.rd.framework

import java.util.concurrent.ConcurrentHashMap

interface IProtocol {
  val name: String
  val extensions: MutableMap<Class<*>, Any>
}

class Protocol(override val name: String) : IProtocol {
  override val extensions: MutableMap<Class<*>, Any> = ConcurrentHashMap()
  override fun toString(): String = "Protocol($name)"
}

/** The model of class [T] bound to this protocol, made by [create] the first time it is asked for. */
inline fun <reified T : Any> IProtocol.getOrCreateExtension(create: () -> T): T =
  T::class.java.cast(extensions.getOrPut(T::class.java) { create() })
