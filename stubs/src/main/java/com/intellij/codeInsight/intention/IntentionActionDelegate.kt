// Stand-in for the IDE platform's intention delegate: an intention wrapping another; unwrap follows the wrappers down.
package com.intellij.codeInsight.intention

interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    @JvmStatic fun unwrap(action: IntentionAction): IntentionAction =
      if (action is IntentionActionDelegate) unwrap(action.delegate) else action
  }
}
