// Stand-in for the protocol's patch: the changes of one accumulating session, in order.
package com.jetbrains.rd.ide.model

data class RdPatch(val changeScope: String, val changes: List<String>)
