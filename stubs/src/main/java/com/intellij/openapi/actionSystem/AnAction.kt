// Stand-in for the IDE platform's action: a named command that runs on actionPerformed.
package com.intellij.openapi.actionSystem

abstract class AnAction(val templateText: String? = null) {
  abstract fun actionPerformed(e: AnActionEvent)
  open fun update(e: AnActionEvent) {}
  override fun toString(): String = templateText ?: javaClass.simpleName
}

class AnActionEvent(val presentation: Presentation = Presentation(), val place: String = "")

class Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
