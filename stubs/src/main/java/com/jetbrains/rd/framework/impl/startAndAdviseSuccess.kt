// Stand-in for the rd framework's fire-and-forget call start: starts the call and hands a successful result to the handler, on the thread that completes it.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler

private object ImmediateScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
}

fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) =
  startAndAdviseOn(Lifetime.Eternal, ImmediateScheduler, request) { result -> if (result is RdTaskResult.Success) onSuccess(result.value) }
