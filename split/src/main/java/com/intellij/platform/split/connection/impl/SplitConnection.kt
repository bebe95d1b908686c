package com.intellij.platform.split.connection.impl

import com.intellij.platform.split.connection.impl.transport.model.TransportInfo
import com.jetbrains.rd.util.reactive.IPropertyView

// A connection between the frontend and the backend: its transport and its connection state.
interface SplitConnection {
  fun getTransportInfo(): TransportInfo?
  fun getState(): IPropertyView<*>
}
