package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor
import java.util.concurrent.ConcurrentHashMap

/** The view-model extractor that applies to a tool window, if any. */
internal fun findViewModelExtractor(id: String, session: ClientProjectSession): ToolWindowViewModelExtractor? =
  ToolWindowViewModelExtractor.EP_NAME.findFirstSafe { it.isApplicable(id) }

/** The factories of the tool windows registered on the backend, by tool window id. */
internal object BackendToolWindowFactories {
  val factories: MutableMap<String, ToolWindowFactory> = ConcurrentHashMap()
}

/** The factory that makes the tool window of that id, if one is registered. */
internal fun findToolWindowFactory(id: String): ToolWindowFactory? = BackendToolWindowFactories.factories[id]
