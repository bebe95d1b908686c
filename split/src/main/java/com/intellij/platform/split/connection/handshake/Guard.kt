package com.intellij.platform.split.connection.handshake

// An opaque predicate left in the code: it answers true, the branch the code lives on.
internal object Guard {
  fun enter(): Boolean = true
}
