// Stand-in for the IDE's modality state: a named state that can ride along in a coroutine context.
package com.intellij.openapi.application

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = "ModalityState($name)"

  companion object {
    private val ANY = ModalityState("any")
    private val NON_MODAL = ModalityState("nonModal")

    @JvmStatic fun any(): ModalityState = ANY
    @JvmStatic fun defaultModalityState(): ModalityState = NON_MODAL
  }
}

class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(ModalityStateElement) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext.Element = ModalityStateElement(this)
