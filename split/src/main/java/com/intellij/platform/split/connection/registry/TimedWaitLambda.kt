package com.intellij.platform.split.connection.registry

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that runs the registry's oversized-entry eviction loop with its lifetime and interval. */
internal class TimedWaitLambda(
  private val registry: WireRegistry,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (WireRegistry.storage == null) {
      WireRegistry.runEvictOversizedLoop(
        registry,
        WireRegistry.getLifetimeOf(registry),
        WireRegistry.intervalOf(registry),
      )
    }
  }
}
