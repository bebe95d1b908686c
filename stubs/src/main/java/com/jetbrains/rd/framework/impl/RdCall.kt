// Stand-in for the rd framework's call: one side sets the handler, the other side starts a request and waits for its answer.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime

class RdCall<TReq, TRes> {
  @Volatile private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) { this.handler = handler }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes =
    (handler ?: throw IllegalStateException("no handler is set for this call")).invoke(lifetime, request).await()

  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)
}
