// Stand-in for the IDE platform's cached intention: an intention with its text, option actions and fix offset.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ShortcutSet

class IntentionActionWithTextCaching(val action: IntentionAction, val optionActions: List<IntentionAction> = emptyList(), val fixOffset: Int = -1) {
  val text: String get() = action.text

  companion object {
    @JvmStatic fun getShortcutSet(action: IntentionAction): ShortcutSet? = null
  }
}
