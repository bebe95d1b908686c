package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.HoverTooltip
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ui.icons.toModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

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

  // The documentation of the first target at the offset, computed at once (in the read action that asks).
  private fun documentationAt(file: PsiFile, offset: Int): Pair<DocumentationTarget, String>? {
    val target = DocumentationTargetProvider.allTargets(file, offset).firstOrNull() ?: return null
    val html = when (val result = target.computeDocumentation()) {
      is DocumentationResult.Documentation -> result.html
      is DocumentationResult.AsyncDocumentation -> runBlocking { result.supplier() }?.html
      null -> null
    } ?: return null
    return target to html
  }

  /** A quick documentation session at an offset of the client's editor: the first element's info. */
  fun getQuickDocSession(editor: Editor, id: TextControlId, offset: Int): QuickDocSession? {
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
    val (target, html) = documentationAt(file, offset) ?: return null
    val presentation = target.computePresentation()
    return QuickDocSession(QuickDocElementInfo(html, presentation.getLocationText(), presentation.getLocationIcon()?.toModel()))
  }

  /** The tooltip of the element at an offset of the client's editor. */
  fun getHoverTooltip(editor: Editor, psiFile: PsiFile, offset: Int): HoverTooltip? = documentationAt(psiFile, offset)?.let { HoverTooltip(it.second) }
}
