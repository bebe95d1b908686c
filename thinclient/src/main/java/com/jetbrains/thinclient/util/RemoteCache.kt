/*
 * Wraps RemoteManagedCacheApi as a ManagedCache of byte-array keys and values for one project. On
 * construction it starts an async job that creates the remote cache and obtains its entry flow.
 * Each later call waits for that job before talking to the API, so no put, get or remove reaches
 * the API before the creation call has finished. The companion object builds a small table of
 * masked strings at class load and, on first request, turns each one into a cached, interned
 * string; one of these is appended to the cache name.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.intellij.platform.managed.cache.CacheId
import com.intellij.platform.managed.cache.RemoteManagedCacheApi
import com.intellij.platform.managed.cache.RemoteManagedCacheBuildParams
import com.intellij.platform.project.projectId
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

class RemoteCache(cacheName: String, serDeVersion: Int, coroutineScope: CoroutineScope, project: Project) : ManagedCache<ByteArray, ByteArray> {

    /**
     * The id joins the caller's name, a suffix from the companion table and the project's id, so
     * the same name used in two projects gives two distinct caches.
     */
    private val cacheId = CacheId(cacheName + decode(-1636760692, -1636750403, 23268496079965L.toInt()), project.projectId())

    /**
     * async starts eagerly in the given scope, so remote cache creation begins as soon as the
     * object is built, not on first use.
     */
    private val remoteContentDeferred: Deferred<Flow<Pair<ByteArray, ByteArray>>> = coroutineScope.async {
        val cacheApi = RemoteManagedCacheApi.getInstance()
        cacheApi.createCacheAndProvideEntries(cacheId, RemoteManagedCacheBuildParams(serDeVersion))
    }

    /**
     * await returns the entry flow once creation finishes and rethrows any exception that creation
     * threw.
     */
    override suspend fun entries() = remoteContentDeferred.await()

    private suspend fun ensureReadyForWork() {
        // join only waits for the creation job to complete. Unlike await, it does not rethrow a
        // creation failure, so the calls that follow still go to the API.
        remoteContentDeferred.join()
    }

    override suspend fun put(key: ByteArray, value: ByteArray) {
        ensureReadyForWork()
        val cacheApi = RemoteManagedCacheApi.getInstance()
        cacheApi.put(cacheId, key, value)
    }

    override suspend fun get(key: ByteArray): ByteArray? {
        ensureReadyForWork()

        val cacheApi = RemoteManagedCacheApi.getInstance()
        return cacheApi.get(cacheId, key)
    }

    override suspend fun remove(key: ByteArray) {
        ensureReadyForWork()
        val cacheApi = RemoteManagedCacheApi.getInstance()
        // A null value is passed to the same put call; that is how this class expresses removal.
        cacheApi.put(cacheId, key, null)
    }

    private companion object {
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        private val SUBSTITUTION = intArrayOf(
            182, 139, 231, 241, 49, 230, 24, 176, 38, 117, 107, 12, 119, 118, 123, 101,
            249, 30, 158, 253, 240, 222, 74, 196, 27, 242, 77, 189, 153, 150, 221, 171,
            213, 212, 18, 215, 137, 160, 76, 164, 88, 120, 114, 251, 66, 67, 87, 25,
            11, 112, 255, 233, 6, 200, 149, 51, 192, 131, 135, 10, 193, 228, 45, 50,
            73, 83, 16, 243, 53, 194, 140, 91, 141, 226, 95, 111, 187, 17, 188, 89,
            80, 201, 61, 46, 2, 177, 55, 232, 116, 68, 180, 147, 98, 205, 22, 161,
            217, 32, 157, 238, 92, 244, 108, 15, 174, 197, 28, 102, 132, 166, 99, 3,
            64, 218, 219, 250, 224, 167, 90, 246, 14, 58, 9, 227, 142, 234, 93, 84,
            19, 35, 125, 128, 186, 29, 247, 198, 7, 146, 173, 59, 144, 36, 156, 169,
            220, 42, 175, 23, 162, 155, 204, 239, 254, 82, 151, 63, 122, 138, 54, 143,
            152, 165, 216, 178, 225, 148, 39, 159, 69, 1, 79, 85, 202, 0, 126, 154,
            48, 203, 5, 40, 47, 145, 70, 168, 31, 75, 229, 78, 113, 37, 86, 208,
            43, 235, 96, 207, 52, 195, 185, 62, 214, 4, 65, 124, 60, 236, 109, 121,
            110, 33, 94, 130, 184, 41, 8, 127, 57, 191, 97, 104, 237, 133, 129, 105,
            170, 136, 72, 71, 20, 248, 13, 134, 81, 210, 100, 209, 21, 103, 163, 44,
            179, 34, 223, 56, 252, 190, 199, 211, 181, 115, 245, 26, 172, 206, 183, 106
        )

        private val MASK = intArrayOf(7, 12, 70, 118, 9, 127, 109)

        init {
            // Six slots for the chunks of both blobs. decodedStrings gets the same size so that
            // each index has one cached result.
            val chunks = arrayOfNulls<String>(6)
            var count = 0
            // Two blobs of length-prefixed chunks, each masked with its own key
            for ((blob, firstLength, key) in listOf(Triple("", 9, 48), Triple("", 47, 58))) {
                var length = firstLength
                var pos = -1
                while (true) {
                    pos++
                    chunks[count++] = unmask(blob.substring(pos, pos + length), key)
                    pos += length
                    if (pos >= blob.length) break
                    length = blob[pos].code
                }
            }
            encodedStrings = chunks
            decodedStrings = arrayOfNulls(6)
        }

        /**
         * Each char is XORed with key xor MASK[j % 7], so the mask repeats every seven chars.
         * Interning makes equal results share one instance.
         */
        private fun unmask(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            for (j in chars.indices) {
                chars[j] = (chars[j].code xor (key xor MASK[j % 7])).toChar()
            }
            return String(chars).intern()
        }

        // Decodes and caches one of the stored strings; the index and keys are derived from the arguments
        private fun decode(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits are kept, and the result indexes both six-slot arrays. Later
            // calls that reach the same index return the cached string.
            val index = (id xor key xor 0x7fd2) and 0xffff
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            val offset = SUBSTITUTION[chars[0].code and 0xff]
            val mixed = seed xor key
            // Both keys are a byte of seed xor key minus the substituted first char, wrapped into
            // 0..255. For example, a low byte of 10 and an offset of 200 give -190, which becomes
            // 66.
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // The key is rotated right by 3 within 8 bits and then mixed with the char
                    // just produced. Each char therefore depends on every earlier char in the same
                    // parity chain.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val result = String(chars).intern()
            decodedStrings[index] = result
            return result
        }
    }
}
