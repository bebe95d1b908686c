// Stand-in for the IDE platform's tool window extraction: how a tool window reaches a client (mode), the modes declared per tool window id, view-model extractors and factories.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.ToolWindowFactory

enum class ToolWindowExtractorMode {
  DISABLE, MIRROR, FALLBACK, PER_CLIENT, PROJECTOR_INSTANCING, PROJECTOR_STEALING, UNSUPPORTED;

  val isUnsupported: Boolean get() = this == UNSUPPORTED
}

class ToolWindowExtractorEP(val id: String, val mode: ToolWindowExtractorMode) {
  companion object {
    @JvmField val EP_NAME: ExtensionPointName<ToolWindowExtractorEP> = ExtensionPointName("com.intellij.toolWindowExtractorMode")
  }
}

interface ToolWindowViewModelExtractor {
  fun isApplicable(toolWindowId: String): Boolean
  fun getMode(): ToolWindowExtractorMode

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<ToolWindowViewModelExtractor> = ExtensionPointName("com.intellij.toolWindowViewModelExtractor")
  }
}

interface ViewModelToolWindowFactory : ToolWindowFactory
