// Stand-in for the IDE platform's hint manager: counts the requests to hide all hints (nothing is drawn).
package com.intellij.codeInsight.hint

class HintManager private constructor() {
  @Volatile var hideRequests: Int = 0
    private set

  fun hideAllHints() { hideRequests++ }

  companion object {
    private val instance = HintManager()
    @JvmStatic fun getInstance(): HintManager = instance
  }
}
