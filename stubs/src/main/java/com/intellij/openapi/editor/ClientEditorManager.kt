// Stand-in for the IDE platform's per-client editor manager: the client an editor was opened for, as the IDE records it.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId
import java.util.WeakHashMap

class ClientEditorManager {
  companion object {
    private val clients = WeakHashMap<Editor, ClientId>()

    @JvmStatic fun getClientId(editor: Editor): ClientId? = synchronized(clients) { clients[editor] }
  }
}
