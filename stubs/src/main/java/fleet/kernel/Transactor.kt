// Stand-in for fleet's kernel: the transactor of the bound database, found in the coroutine context, and waiting for a clock to be reached.
package fleet.kernel

import fleet.util.CompressedVectorClock
import kotlin.coroutines.CoroutineContext

interface Transactor : CoroutineContext.Element {
  override val key: CoroutineContext.Key<*> get() = Transactor

  companion object : CoroutineContext.Key<Transactor>
}

class TimedOutWaitingForClockException(message: String) : Exception(message)

/** The transactor of the database bound to this thread; none is bound in the stand-in. */
fun db(): Transactor = throw IllegalStateException("no database is bound")

/** Waits until the local replica has seen [this] clock; the stand-in has one replica, which has seen every clock. */
suspend fun CompressedVectorClock.await() {}
