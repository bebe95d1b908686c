/*
 * Gives each registered adapter an increasing id and drops it when its lifetime ends. Adapters are
 * bound to the current connection only while that connection's lifetime is alive. getInstance
 * returns one shared instance.
 */
package com.jetbrains.rdserver.lux.services

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter

/** Keeps the Lux adapters by id and binds them to the current connection. */
class LuxHostService {
  private val adapters = LinkedHashMap<Int, LuxComponentAdapter>()
  private var nextId = 0
  var connection: LuxHostConnection? = null

  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    // Ids start at 0 and are not reused after removal.
    val id = nextId++
    adapters[id] = adapter
    lifetime.onTermination { adapters.remove(id) }
    return id
  }

  fun bindIfPossible(adapter: LuxComponentAdapter) {
    val connection = connection ?: return
    if (connection.lifetime.isAlive) adapter.bindTo(connection)
  }

  companion object {
    private val instance = LuxHostService()
    fun getInstance(): LuxHostService = instance
  }
}
