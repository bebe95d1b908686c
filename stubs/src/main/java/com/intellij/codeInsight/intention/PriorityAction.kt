// Stand-in for the IDE platform's priority action: an action with its place in the intention list.
package com.intellij.codeInsight.intention

interface PriorityAction {
  val priority: Priority

  enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
}
