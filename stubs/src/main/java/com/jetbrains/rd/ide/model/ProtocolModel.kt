// Stand-in for the root model of a client session's protocol: holds the models bound to it, one per model class, made on first use.
package com.jetbrains.rd.ide.model

import java.util.concurrent.ConcurrentHashMap

class ProtocolModel {
  val extensions: MutableMap<Class<*>, Any> = ConcurrentHashMap()

  inline fun <reified T : Any> getOrCreateExtension(create: () -> T): T =
    T::class.java.cast(extensions.getOrPut(T::class.java) { create() })
}
