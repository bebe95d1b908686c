package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxEvent
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent

/** Turns the client's input events into AWT events of a window. */
object UnattendedHostEventHelper {
  /** The AWT event dispatched for [event], or null when it has no AWT form. */
  fun convertAndDispatchLxEvent(session: ClientAppSession, event: LxEvent, window: Window, lastMousePressedEvent: MouseEvent?): AWTEvent? = null
}
