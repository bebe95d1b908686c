// Stand-in for the IDE's JCEF browser: a browser shown in its own panel.
package com.intellij.ui.jcef

import javax.swing.JPanel

open class JBCefBrowser {
  val component: JPanel = MyPanel()

  class MyPanel : JPanel()
}
