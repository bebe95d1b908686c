// Stand-in for fleet's RPC messages: a call request and its result, each with metadata by key.
package fleet.rpc.core

import kotlinx.serialization.json.JsonElement

sealed class RpcMessage {
  data class CallRequest(val requestId: String, val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()
  data class CallResult(val requestId: String, val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()
}
