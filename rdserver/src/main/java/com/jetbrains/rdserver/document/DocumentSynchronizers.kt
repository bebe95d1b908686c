/*
 * Maps a client session and a document id to the synchronizer registered for them. Registering the
 * same pair again replaces the earlier entry, and a lookup with no registration gives null.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId
import java.util.concurrent.ConcurrentHashMap

/** The document synchronizers of each client's session, by document id. */
object DocumentSynchronizers {
  /**
   * Keyed by the pair, so one document id in two sessions keeps two separate synchronizers.
   */
  private val synchronizers = ConcurrentHashMap<Pair<ClientAppSession, RdDocumentId>, PatchEngineDocumentSynchronizer>()

  fun register(session: ClientAppSession, id: RdDocumentId, synchronizer: PatchEngineDocumentSynchronizer) { synchronizers[session to id] = synchronizer }

  fun get(session: ClientAppSession, id: RdDocumentId): PatchEngineDocumentSynchronizer? = synchronizers[session to id]
}

fun RdDocumentId.toSynchronizerOrNull(session: ClientAppSession): PatchEngineDocumentSynchronizer? = DocumentSynchronizers.get(session, this)
