package com.intellij.platform.split.connection.network.turn.message.request

import org.ice4j.message.Message

/** Builds the TURN and STUN request messages, each under its name. */
internal object TurnRequestCreator {
  fun create(name: String, build: () -> Message): Message = build()
}
