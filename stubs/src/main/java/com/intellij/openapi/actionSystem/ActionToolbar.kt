// Stand-in for the IDE platform's action toolbar: the component that shows a toolbar.
package com.intellij.openapi.actionSystem

import javax.swing.JComponent

interface ActionToolbar {
  val component: JComponent
}
