package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ui.icons.toModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** The backend of a client's quick documentation and hover popups in a project. */
class BackendEditorMouseHoverPopupHost(val session: ClientProjectSession) {
  val project get() = session.project

  // The documentation of the pointed target (computed in the scope when it comes later), with the presentation's location.
  suspend fun computeQuickDocElementInfo(
    scope: CoroutineScope,
    targetPointer: Pointer<out DocumentationTarget>,
    presentation: TargetPresentation,
  ): QuickDocElementInfo? {
    val target = targetPointer.dereference() ?: return null
    val documentation = when (val result = target.computeDocumentation()) {
      is DocumentationResult.Documentation -> result
      is DocumentationResult.AsyncDocumentation -> scope.async { result.supplier() }.await()
      null -> null
    } ?: return null
    return QuickDocElementInfo(documentation.html, presentation.getLocationText(), presentation.getLocationIcon()?.toModel())
  }
}
