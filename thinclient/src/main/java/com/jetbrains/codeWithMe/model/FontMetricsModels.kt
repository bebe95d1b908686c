package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.platform.codeWithMe.lux.LxTextAntiAliasing
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class FontType { UI, Editor, Monospaced }

/** What a set of font metrics was measured for. */
data class FontMetricsKey(
  val fontType: FontType,
  val style: Int,
  val fontSize: Float,
  val monitorScale: Float,
  val antiAliasing: LxTextAntiAliasing,
  val fractionalMetrics: Boolean,
)

/** Advances of the Latin code points 0..127 and of one Han and one Hangul glyph. */
class CharacterAdvances(val latinWidths: FloatArray, val cjkHanWidth: Float, val cjkHangulWidth: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

/** The frontend's text rendering settings and the font metrics measured with them. */
class RemoteTextRenderingProperties(
  val uiTextAntiAliasingHint: LxTextAntiAliasing,
  val uiTextFractionalMetricsEnabled: Boolean,
  val editorTextAntiAliasingHint: LxTextAntiAliasing,
  val editorTextFractionalMetricsEnabled: Boolean,
  val fontMetrics: List<FontMetrics>,
)

/** The frontend's side of a remote-control session with an unattended host: text rendering settings and metrics measured later. */
class RemoteControlSession {
  val textRenderingProperties: Property<RemoteTextRenderingProperties?> = Property(null)
  val additionalFontMetrics: Signal<List<FontMetrics>> = Signal()
}
