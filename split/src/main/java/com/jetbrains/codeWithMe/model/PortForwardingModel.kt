package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.getOrCreateExtension
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

/** The port-forwarding part of the protocol model: the host asks the client to open a URL in its browser. */
class PortForwardingModel {
  val openUrlInBrowser = Signal<String>()
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}

val IProtocol.portForwardingModel: PortForwardingModel get() = getOrCreateExtension { PortForwardingModel() }

@JvmName("portForwardingModelOf")
fun IProtocol.getPortForwardingModel(): PortForwardingModel = portForwardingModel
