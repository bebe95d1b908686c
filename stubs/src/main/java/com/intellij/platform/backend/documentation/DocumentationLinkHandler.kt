// Stand-in for the IDE platform's documentation link handlers: each may resolve a link in a target's documentation to another target; the IDE registers them.
package com.intellij.platform.backend.documentation

import java.util.concurrent.CopyOnWriteArrayList

interface DocumentationLinkHandler {
  fun resolveLink(target: DocumentationTarget, url: String): LinkResolveResult?

  companion object {
    @JvmField val handlers: MutableList<DocumentationLinkHandler> = CopyOnWriteArrayList()
  }
}
