/*
 * Declares the two calls a lobby session reporter receives: one when a guest connects, and one
 * when it disconnects, which also carries the connection duration and reason.
 */
package com.intellij.cwm.backend.lobby

/** Tells the lobby server when a guest connects or disconnects. */
interface LobbySessionReporter {
  fun onGuestConnected(transportType: LobbyTransportType, clientAnonymizedInstallId: String, connectedClientMoniker: String?,
                       connectedUserSubject: String?)

  fun onGuestDisconnected(transportType: LobbyTransportType, clientConnectionDurationInMillis: Long, disconnectReason: String,
                          clientAnonymizedInstallId: String, disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
}
