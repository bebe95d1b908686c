package com.intellij.cwm.licensing

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap

/** Keeps the project's registered connection ports, and the lobby endpoint once the lobby hands one out. */
class CodeWithMeReporter {
  private val connections = ConcurrentHashMap<String, Int>()
  private val lobbyEndpoint = CompletableFuture<URI>()

  fun registerConnection(name: String, port: Int) {
    connections[name] = port
  }

  fun requestLobbyEndpoint(): CompletionStage<URI> = lobbyEndpoint

  companion object {
    fun getInstance(project: Project): CodeWithMeReporter = project.service()
  }
}
