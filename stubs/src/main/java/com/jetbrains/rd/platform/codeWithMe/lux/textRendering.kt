// Stand-in for the rd platform's Lux text-rendering conversions: AWT antialiasing and fractional-metrics hints to and from their protocol forms.
package com.jetbrains.rd.platform.codeWithMe.lux

import java.awt.RenderingHints

enum class LxTextAntiAliasing { Off, Gray, Lcd }

fun textAntiAliasingHintToLx(hint: Any?): LxTextAntiAliasing = when (hint) {
  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF, null -> LxTextAntiAliasing.Off
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT -> LxTextAntiAliasing.Gray
  else -> LxTextAntiAliasing.Lcd
}

fun LxTextAntiAliasing.toAwtHint(): Any = when (this) {
  LxTextAntiAliasing.Off -> RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
  LxTextAntiAliasing.Gray -> RenderingHints.VALUE_TEXT_ANTIALIAS_ON
  LxTextAntiAliasing.Lcd -> RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB
}

fun fractionalMetricsEnabled(hint: Any?): Boolean = hint == RenderingHints.VALUE_FRACTIONALMETRICS_ON

fun Boolean.fractionalMetricsAwtHint(): Any = if (this) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
