// Stand-in for the IDE platform's suspending call handler: runs the handler under the caller's client id and answers with its result.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking

fun <TReq, TRes> RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  val clientId = ClientId.current
  set { lifetime, request -> RdTask.fromResult(ClientId.withClientId(clientId) { runBlocking { handler(lifetime, request) } }) }
}
