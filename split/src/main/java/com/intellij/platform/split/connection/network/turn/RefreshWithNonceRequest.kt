package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import org.ice4j.message.Message

/**
 * Handles the response to a refresh sent with a nonce: stores the returned lifetime and passes the message on.
 */
internal class RefreshWithNonceRequest(
  private val client: TurnClient,
) {
  suspend operator fun invoke(message: Message): Message {
    val lifetime = TurnAttributeCollector.getLifetime(message)
    client.updateAllocationLifetime(lifetime)

    return message
  }
}
