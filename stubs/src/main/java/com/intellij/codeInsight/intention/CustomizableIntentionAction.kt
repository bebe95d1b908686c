// Stand-in for the IDE platform's customizable intention: an intention that says how its menu item looks.
package com.intellij.codeInsight.intention

interface CustomizableIntentionAction : IntentionAction {
  val isShowIcon: Boolean
  val isSelectable: Boolean
  val isShowSubmenu: Boolean
  val tooltipText: String?
}
