package com.intellij.platform.split.connection.handshake

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

// A flow of a property's values: its current value, then each change, for as long as it is collected.
internal class ValueFlow<T>(property: IPropertyView<T>) : Flow<T> by callbackFlow({
  val lifetime = LifetimeDefinition()
  property.advise(lifetime) { trySend(it) }
  awaitClose { lifetime.terminate() }
}).buffer(Channel.UNLIMITED)
