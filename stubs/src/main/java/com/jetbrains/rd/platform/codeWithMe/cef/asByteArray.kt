// Stand-in for the rd platform's browser post-data reader: the bytes of all byte elements, or null without post data.
package com.jetbrains.rd.platform.codeWithMe.cef

import java.io.ByteArrayOutputStream
import java.util.Vector
import org.cef.network.CefPostData
import org.cef.network.CefPostDataElement

fun CefPostData?.asByteArray(): ByteArray? {
  if (this == null) return null
  val elements = Vector<CefPostDataElement>()
  getElements(elements)
  val out = ByteArrayOutputStream()
  for (element in elements) {
    val bytes = ByteArray(element.bytesCount)
    out.write(bytes, 0, element.getBytes(bytes.size, bytes))
  }
  return out.toByteArray()
}
