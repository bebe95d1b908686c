package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LxAbstractComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter

/** The Lux connection to one client session, alive for [lifetime]. */
class LuxHostConnection(val lifetime: Lifetime, val session: ClientAppSession) {
  /** A graphics adapter drawing [adapter]'s window for [model] while [lifetime] lasts. */
  fun bindAdapter(lifetime: Lifetime, adapter: LuxComponentAdapter, model: LxAbstractComponent): LuxGraphicsAdapter =
    LuxGraphicsAdapter(this, adapter.window.width, adapter.window.height)
}
