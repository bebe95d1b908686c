/*
 * Presents a typed local cache and a byte-array remote cache as one ManagedCache. Keys and values
 * are converted to bytes for the remote cache through the supplied externalizers. Writes and
 * removals go to the local cache first, then to the remote cache. Reads try the local cache first
 * and fall back to the remote one. On construction, a coroutine in the given scope pulls remote
 * entries into the local cache, so entries() shows remote data only after that sync has run.
 */
package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class LocalRemoteCache<K, V>(
    private val localCache: ManagedCache<K, V>,
    private val remoteCache: ManagedCache<ByteArray, ByteArray>,
    private val keySerializer: DataExternalizer<K>,
    private val valueSerializer: DataExternalizer<V>,
    coroutineScope: CoroutineScope
) : ManagedCache<K, V> {

    init {
        // Copy remote entries that are not yet present locally into the local cache
        coroutineScope.launch {
            remoteCache.entries().collect { (key, value) ->
                val keyOut = keyFromBytes(key)
                val valueOut = valueFromBytes(value)
                // This check keeps a value put locally before the sync reaches its key from being
                // overwritten by the remote copy.
                if (localCache.get(keyOut) == null)
                    localCache.put(keyOut, valueOut)
            }
        }
    }

    override suspend fun entries(): Flow<Pair<K, V>> = localCache.entries()

    override suspend fun put(key: K, value: V) {

        localCache.put(key, value)

        remoteCache.put(keyToBytes(key), valueToBytes(value))
    }

    override suspend fun get(key: K): V? {
        val fromLocal = localCache.get(key)
        if (fromLocal != null) return fromLocal

        // A remote hit is decoded but not stored locally, so later reads of the same key go to the
        // remote cache again.
        val fromRemote = remoteCache.get(keyToBytes(key)) ?: return null
        return valueFromBytes(fromRemote)
    }

    override suspend fun remove(key: K) {
        localCache.remove(key)
        remoteCache.remove(keyToBytes(key))
    }

    private fun keyToBytes(key: K): ByteArray = getBytes(key, keySerializer)

    private fun keyFromBytes(bytes: ByteArray): K {
        return keySerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueFromBytes(bytes: ByteArray): V {
        return valueSerializer.read(DataInputStream(ByteArrayInputStream(bytes)))
    }

    private fun valueToBytes(value: V): ByteArray {
        return getBytes(value, valueSerializer)
    }

    private fun <T> getBytes(data: T, serializer: DataExternalizer<T>): ByteArray {
        val stream = ByteArrayOutputStream()
        serializer.save(DataOutputStream(stream), data)
        return stream.toByteArray()
    }
}
