// Stand-in for the rd framework's observable list: a mutable list that tells its subscribers of each insertion, replacement and removal.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class ViewableList<T> : AbstractMutableList<T>(), IViewableList<T> {
  private val items = ArrayList<T>()
  private val handlers = CopyOnWriteArrayList<(IViewableList.Event<T>) -> Unit>()

  override val size: Int get() = items.size
  override fun get(index: Int): T = items[index]

  override fun add(index: Int, element: T) {
    items.add(index, element)
    fire(IViewableList.Event(index, null, element))
  }

  override fun removeAt(index: Int): T = items.removeAt(index).also { fire(IViewableList.Event(index, it, null)) }

  override fun set(index: Int, element: T): T = items.set(index, element).also { fire(IViewableList.Event(index, it, element)) }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
    items.forEachIndexed { index, item -> handler(IViewableList.Event(index, null, item)) }
  }

  /**
   * Each change fires the one Event class with nullable old and new values, where the rd framework
   * fires separate Add, Update and Remove events.
   */
  private fun fire(event: IViewableList.Event<T>) = handlers.forEach { it(event) }
}
