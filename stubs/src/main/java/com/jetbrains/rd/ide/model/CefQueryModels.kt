// Stand-in for the protocol's browser query models: a page's query to the backend and its answer, success or failure.
package com.jetbrains.rd.ide.model

data class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame?)

sealed class RdCefQueryResponse

data class RdCefQuerySuccess(val response: String?) : RdCefQueryResponse()

data class RdCefQueryFailure(val errorCode: Int, val message: String?) : RdCefQueryResponse()
