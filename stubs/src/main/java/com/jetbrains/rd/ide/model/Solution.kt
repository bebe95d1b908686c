// Stand-in for the rd protocol's solution model: the root model of a project session, initialised once its handlers are bound.
package com.jetbrains.rd.ide.model

class Solution {
  @Volatile var isInitialized: Boolean = false
    private set

  fun init() { isInitialized = true }
}
