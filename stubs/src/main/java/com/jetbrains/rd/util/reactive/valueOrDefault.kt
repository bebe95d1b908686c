// Stand-in for the rd framework's optional property helper: its value, or the default while it has none.
package com.jetbrains.rd.util.reactive

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
