/*
 * Computes quick-doc element info for an already resolved target by taking the target's
 * presentation and handing it, with the pointer, to the host.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import kotlinx.coroutines.CoroutineScope

internal class QuickDocInfoScope(
  private val host: BackendEditorMouseHoverPopupHost,
  private val targetPointer: Pointer<out DocumentationTarget>,
  private val target: DocumentationTarget
) {
  suspend operator fun invoke(scope: CoroutineScope): QuickDocElementInfo? {
    return host.computeQuickDocElementInfo(scope, targetPointer, target.computePresentation())
  }
}
