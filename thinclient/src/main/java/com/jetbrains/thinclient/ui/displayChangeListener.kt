package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.GraphicsEnvironment
import java.util.Timer
import kotlin.concurrent.timer

/** The displays as they are now: each one's id, bounds and scale; empty when there are none. */
private fun displaysSnapshot(): List<String> {
  if (GraphicsEnvironment.isHeadless()) return emptyList()
  return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { device ->
    val configuration = device.defaultConfiguration
    "${device.iDstring} ${configuration.bounds} ${configuration.defaultTransform.scaleX}"
  }
}

/** Calls [listener] whenever the displays change (added, removed, moved, rescaled), checking once a second while [this] lifetime lasts. */
fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {
  var last = displaysSnapshot()
  val checker: Timer = timer("display changes", daemon = true, initialDelay = 1000L, period = 1000L) {
    val now = displaysSnapshot()
    if (now != last) {
      last = now
      listener()
    }
  }
  onTermination { checker.cancel() }
}

/** The same, with the lifetime given first. */
@JvmName("addDisplayChangeListenerFor")
fun addDisplayChangeListener(lifetime: Lifetime, listener: () -> Unit) = lifetime.addDisplayChangeListener(listener)
