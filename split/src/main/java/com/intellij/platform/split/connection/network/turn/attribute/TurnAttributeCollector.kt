package com.intellij.platform.split.connection.network.turn.attribute

import com.intellij.platform.split.connection.network.turn.TurnError
import org.ice4j.attribute.Attribute
import org.ice4j.TransportAddress
import org.ice4j.attribute.LifetimeAttribute
import org.ice4j.attribute.XorMappedAddressAttribute
import org.ice4j.message.Message
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Reads attributes of TURN messages. */
internal object TurnAttributeCollector {
  /** The LIFETIME attribute of [message], in seconds; a message without one is a TURN error. */
  fun getLifetime(message: Message): Duration {
    val attribute = message.getAttribute(Attribute.LIFETIME) as LifetimeAttribute?
                    ?: throw TurnError("no LIFETIME attribute in message type ${message.messageType.code}")
    return attribute.lifetime.seconds
  }

  /** The XOR-MAPPED-ADDRESS attribute of [message], unmasked with its transaction id; a message without one is a TURN error. */
  fun getMappedAddress(message: Message): TransportAddress {
    val attribute = message.getAttribute(Attribute.XOR_MAPPED_ADDRESS) as XorMappedAddressAttribute?
                    ?: throw TurnError("no XOR-MAPPED-ADDRESS attribute in message type ${message.messageType.code}")
    return attribute.getAddress(message.transactionID)
  }
}
