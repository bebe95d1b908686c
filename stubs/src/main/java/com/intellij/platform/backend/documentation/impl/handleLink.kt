// Stand-in for the IDE platform's documentation link handling: resolves a link of a target's documentation, through the link handlers, to a request for the linked target.
package com.intellij.platform.backend.documentation.impl

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation

class DocumentationRequest(val targetPointer: Pointer<out DocumentationTarget>, val presentation: TargetPresentation)

sealed class InternalLinkResult {
  object InvalidTarget : InternalLinkResult()
  object CannotResolve : InternalLinkResult()
  class Request(val request: DocumentationRequest) : InternalLinkResult()
}

suspend fun handleLink(targetPointer: Pointer<out DocumentationTarget>, url: String): InternalLinkResult {
  val target = targetPointer.dereference() ?: return InternalLinkResult.InvalidTarget
  val resolved = DocumentationLinkHandler.handlers.firstNotNullOfOrNull { it.resolveLink(target, url) } ?: return InternalLinkResult.CannotResolve
  return InternalLinkResult.Request(DocumentationRequest(resolved.target.createPointer(), resolved.target.computePresentation()))
}
