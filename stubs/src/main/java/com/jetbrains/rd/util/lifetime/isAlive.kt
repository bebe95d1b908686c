// Stand-in for the rd framework's importable lifetime check: true while the lifetime lasts (the member answers).
package com.jetbrains.rd.util.lifetime

val Lifetime.isAlive: Boolean get() = !isNotAlive
