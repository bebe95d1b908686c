/*
 * Follows a documentation link from a target and, when the link resolves to a new documentation
 * request, computes element info for that request's target and presentation through the host.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.impl.InternalLinkResult
import com.intellij.platform.backend.documentation.impl.handleLink
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import kotlinx.coroutines.CoroutineScope

internal class QuickDocLinkScope(
  private val host: BackendEditorMouseHoverPopupHost,
  private val targetPointer: Pointer<out DocumentationTarget>,
  private val url: String
) {
  suspend operator fun invoke(scope: CoroutineScope): QuickDocElementInfo? {
    // Any link result other than a request yields null, and the host is not called.
    val request = handleLink(targetPointer, url) as? InternalLinkResult.Request ?: return null
    return host.computeQuickDocElementInfo(scope, request.request.targetPointer, request.request.presentation)
  }
}
