// Stand-in for the IDE platform's remote managed cache API: byte caches kept on the backend, by cache id, in memory here.
package com.intellij.platform.managed.cache

import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

data class CacheId(val name: String, val projectId: ProjectId)

data class RemoteManagedCacheBuildParams(val serDeVersion: Int)

open class RemoteManagedCacheApi {
  private val caches = ConcurrentHashMap<CacheId, ConcurrentHashMap<List<Byte>, ByteArray>>()

  suspend fun createCacheAndProvideEntries(cacheId: CacheId, params: RemoteManagedCacheBuildParams): Flow<Pair<ByteArray, ByteArray>> =
    caches.getOrPut(cacheId) { ConcurrentHashMap() }.entries.map { (k, v) -> k.toByteArray() to v }.asFlow()

  suspend fun put(cacheId: CacheId, key: ByteArray, value: ByteArray?) {
    val cache = caches.getOrPut(cacheId) { ConcurrentHashMap() }
    if (value == null) cache.remove(key.toList()) else cache[key.toList()] = value
  }

  suspend fun get(cacheId: CacheId, key: ByteArray): ByteArray? = caches[cacheId]?.get(key.toList())

  companion object {
    @JvmStatic fun getInstance(): RemoteManagedCacheApi = service()
  }
}
