package com.jetbrains.thinclient.lux.swing

import javax.swing.JPanel

/** The Swing panel that shows a backend (Lux) component on the frontend, named by its Lux id. */
open class LuxFrontendPanel(val luxId: Long = 0L) : JPanel() {
  /** Hears the signals that the panel's adapter receives from the backend and sends to it. */
  interface LuxComponentSignalListener {
    fun signalReceived(flowPlace: String, valueOrUpdate: Any?)
    fun signalSent(flowPlace: String, valueOrUpdate: Any?)
  }
}
