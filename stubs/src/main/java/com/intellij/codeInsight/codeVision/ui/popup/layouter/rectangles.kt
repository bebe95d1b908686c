// Stand-in for the IDE platform's rectangle helpers: the centre point of a rectangle.
package com.intellij.codeInsight.codeVision.ui.popup.layouter

import java.awt.Point
import java.awt.Rectangle

fun Rectangle.getCenter(): Point = Point(x + width / 2, y + height / 2)
