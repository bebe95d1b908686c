/*
 * Wraps the query model's frame as a CefFrame for backend handlers, and a null model gives a null
 * frame. The wrapper takes its identifier and URL from the model and also uses the id as its name.
 * It reports a fixed state and ignores every script and editing command.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import org.cef.browser.CefFrame

/** The backend's view of a frame in the client's browser, as the query model describes it. */
internal fun fromModel(frame: RdCefFrame?): CefFrame? = frame?.let { RemoteCefFrame(it) }

private class RemoteCefFrame(private val model: RdCefFrame) : CefFrame {
  override fun dispose() {}
  override fun getIdentifier(): String = model.id
  override fun getURL(): String = model.url
  override fun getName(): String = model.id
  override fun isMain(): Boolean = false
  override fun isValid(): Boolean = true
  override fun isFocused(): Boolean = false
  override fun getParent(): CefFrame? = null
  override fun executeJavaScript(code: String?, url: String?, line: Int) {}
  override fun undo() {}
  override fun redo() {}
  override fun cut() {}
  override fun copy() {}
  override fun paste() {}
  override fun selectAll() {}
}
