// Stand-in for the IDE platform's dimension: an AWT dimension (scale 1 here).
package com.intellij.util.ui

import java.awt.Dimension

open class JBDimension(width: Int, height: Int) : Dimension(width, height)
