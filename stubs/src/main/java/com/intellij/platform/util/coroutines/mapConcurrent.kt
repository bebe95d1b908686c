// Stand-in for the IDE platform's concurrent map: transforms every item in its own coroutine, results in order.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun <T, R> Collection<T>.mapConcurrent(transform: suspend (T) -> R): List<R> = coroutineScope {
  map { async { transform(it) } }.awaitAll()
}
