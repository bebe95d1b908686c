// Stand-in for the rd UI's panel that shows backend controls: a plain Swing panel.
package com.jetbrains.rd.ui.bindable.views.utils

import java.awt.LayoutManager
import java.awt.FlowLayout
import javax.swing.JPanel

open class BeControlsAccessibleJPanel(layout: LayoutManager = FlowLayout()) : JPanel(layout)
