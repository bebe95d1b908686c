// Stand-in for the IDE platform's titled border: a title with inner and outer insets.
package com.intellij.ui.border

import java.awt.Insets
import javax.swing.border.TitledBorder

open class IdeaTitledBorder(title: String, val insideInsets: Insets, val outsideInsets: Insets) : TitledBorder(title)
