// Stand-in for the IDE platform's extended component manager: services looked up from a coroutine.
package com.intellij.openapi.components

interface ComponentManagerEx {
  suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T
}
