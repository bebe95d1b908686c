// Stand-in for the IDE platform's SVG loader: an image of the size an SVG document declares (width/height attributes, 16 when absent), times the scale; no rendering here.
package com.intellij.util

import java.awt.Image
import java.awt.image.BufferedImage
import java.io.InputStream
import java.net.URL

object SVGLoader {
  private fun size(svg: String, attribute: String): Int =
    Regex("""<svg[^>]*\s$attribute\s*=\s*"(\d+(?:\.\d+)?)""").find(svg)?.groupValues?.get(1)?.toDouble()?.toInt() ?: 16

  @JvmStatic fun load(stream: InputStream, scale: Float): Image {
    val svg = stream.readBytes().toString(Charsets.UTF_8)
    return BufferedImage((size(svg, "width") * scale).toInt().coerceAtLeast(1), (size(svg, "height") * scale).toInt().coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)
  }

  @JvmStatic fun load(url: URL, scale: Float): Image = url.openStream().use { load(it, scale) }
}
