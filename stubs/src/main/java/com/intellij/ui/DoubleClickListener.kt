// Stand-in for the IDE platform's double-click listener: calls onDoubleClick for each double click on the component it is installed on.
package com.intellij.ui

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

abstract class DoubleClickListener {
  protected abstract fun onDoubleClick(e: MouseEvent): Boolean

  fun installOn(component: Component) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { if (e.clickCount == 2) onDoubleClick(e) }
    })
  }
}
