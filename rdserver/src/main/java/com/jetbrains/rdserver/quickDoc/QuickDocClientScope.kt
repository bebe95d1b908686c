/*
 * Runs the link lookup of QuickDocLinkScope for a target and url inside a coroutine context that
 * carries the caller's client id, returning its element info or null.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import kotlinx.coroutines.withContext

internal class QuickDocClientScope(
  private val host: BackendEditorMouseHoverPopupHost,
  private val targetPointer: Pointer<out DocumentationTarget>,
  private val url: String
) {
  suspend operator fun invoke(): QuickDocElementInfo? {
    return withContext(ClientId.current.asContextElement()) { QuickDocLinkScope(host, targetPointer, url)(this) }
  }
}
