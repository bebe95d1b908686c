package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** The markup that a client's session shows for documents and editors: each contributor can send its state again. */
class BackendMarkupHost private constructor(val session: ClientAppSession) {
  /** The markup of one document (in a project) or editor, and how many times it was sent again. */
  class MarkupContributor {
    @Volatile var recoveries: Int = 0
      private set

    fun recoverMarkupState() { recoveries++ }
  }

  private val documentContributors = ConcurrentHashMap<Pair<Document, Project>, MarkupContributor>()
  private val editorContributors = ConcurrentHashMap<Editor, MarkupContributor>()

  fun getContributor(document: Document, project: Project): MarkupContributor? = documentContributors[document to project]

  fun getContributor(editor: Editor): MarkupContributor? = editorContributors[editor]

  companion object {
    private val hosts = ConcurrentHashMap<ClientAppSession, BackendMarkupHost>()

    fun getInstance(session: ClientAppSession): BackendMarkupHost = hosts.computeIfAbsent(session) { BackendMarkupHost(it) }
  }
}
