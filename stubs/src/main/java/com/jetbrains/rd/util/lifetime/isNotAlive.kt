// Stand-in for the rd framework's lifetime check: true once the lifetime has ended.
package com.jetbrains.rd.util.lifetime

val Lifetime.isNotAlive: Boolean get() = !isAlive
