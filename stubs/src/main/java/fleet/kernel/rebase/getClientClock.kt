// Stand-in for fleet's rebase kernel: the client's vector clock of a transactor, if it keeps one (the stand-in keeps none).
package fleet.kernel.rebase

import fleet.kernel.Transactor
import fleet.util.VectorClock

fun getClientClock(transactor: Transactor): VectorClock? = null
