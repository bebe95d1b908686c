// Stand-in for the rhizome database context: whether a database is bound to the current thread (never, in the stand-in).
package com.jetbrains.rhizomedb

class DbContext private constructor() {
  companion object {
    @JvmStatic fun isBound(): Boolean = false
  }
}
