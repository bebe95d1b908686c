// Stand-in for fleet's vector clock: per-replica counters, in full and in their compressed wire form.
package fleet.util

import kotlinx.serialization.Serializable

@Serializable
data class CompressedVectorClock(val clock: Map<String, Long> = emptyMap())

data class VectorClock(val clock: Map<String, Long>) {
  fun compressed(): CompressedVectorClock = CompressedVectorClock(clock.filterValues { it != 0L })
}
