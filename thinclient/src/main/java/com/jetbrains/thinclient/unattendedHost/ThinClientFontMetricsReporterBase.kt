package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D

internal val logger: Logger = Logger.getInstance("#com.jetbrains.thinclient.unattendedHost")

/** Tells an unattended host the frontend's font metrics: all at start, and those of text drawn at a size not yet reported. */
internal interface ThinClientFontMetricsReporterBase {
  fun initialize(lifetime: Lifetime, session: RemoteControlSession)
  fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D)
}
