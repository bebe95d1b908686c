/*
 * Wraps the transport type a connection runs over; the type is fixed at construction.
 */
package com.intellij.platform.split.connection.impl.transport.model

import com.intellij.platform.split.connection.TransportType

// What a connection runs over.
class TransportInfo(private val transportType: TransportType) {
  fun getTransportType(): TransportType = transportType
}
