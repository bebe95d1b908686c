// Stand-in for the rd framework's call: one side sets the handler, the other side starts a request and waits for its answer.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler

class RdCall<TReq, TRes> {
  @Volatile private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) { this.handler = handler }

  /** Sets a handler that answers at once. */
  fun set(handler: (TReq) -> TRes) = set { _, request -> RdTask.fromResult(handler(request)) }

  /** Sets the handler; the scheduler of cancellations is not used here. */
  fun set(cancellationScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) = set(handler)

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes =
    (handler ?: throw IllegalStateException("no handler is set for this call")).invoke(lifetime, request).await()

  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

  /** Starts the call and hands its result to [handler] on [scheduler], unless [lifetime] has ended by then. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, handler: (RdTaskResult<TRes>) -> Unit) {
    val task = try {
      (this.handler ?: throw IllegalStateException("no handler is set for this call")).invoke(lifetime, request)
    } catch (e: Exception) {
      scheduler.queue { handler(RdTaskResult.Fault(e)) }
      return
    }
    task.whenDone { result -> scheduler.queue { if (lifetime.isAlive) handler(result) } }
  }
}
