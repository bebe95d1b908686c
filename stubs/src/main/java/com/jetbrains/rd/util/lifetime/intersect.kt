// Stand-in for the rd framework's lifetime intersection: a lifetime that ends as soon as either of two ends.
package com.jetbrains.rd.util.lifetime

fun Lifetime.intersect(other: Lifetime): Lifetime = LifetimeDefinition(this).also { def -> other.onTermination { def.terminate() } }
