// Stand-in for the rd platform's Lux conversions: AWT sizes, points, rectangles and cursors to and from their protocol forms.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRect
import com.jetbrains.rd.ide.model.LxSize
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle

fun Dimension.toLx(): LxSize = LxSize(width, height)
fun LxSize.fromLx(): Dimension = Dimension(width, height)
fun Point.toLx(): LxPoint = LxPoint(x, y)
fun LxPoint.fromLx(): Point = Point(x, y)
fun fromLxInt(point: LxPoint): Point = Point(point.x, point.y)
fun Rectangle.toLx(): LxRect = LxRect(x, y, width, height)
fun LxRect.fromLx(): Rectangle = Rectangle(x, y, width, height)
fun Cursor.toLx(): LxCursor = LxCursor(type)
fun LxCursor.fromLx(): Cursor = Cursor.getPredefinedCursor(type)
