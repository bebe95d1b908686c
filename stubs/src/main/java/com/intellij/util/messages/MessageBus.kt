// Stand-in for the IDE platform's message bus: handlers subscribed to a topic through a connection, kept until the connection's disposable goes.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  internal val handlers = ConcurrentHashMap<Topic<*>, MutableList<Any>>()

  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val subscribed = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    bus.handlers.getOrPut(topic) { CopyOnWriteArrayList() }.add(handler)
    subscribed += topic to handler
  }

  override fun dispose() {
    for ((topic, handler) in subscribed) bus.handlers[topic]?.remove(handler)
    subscribed.clear()
  }
}
