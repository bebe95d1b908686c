// Stand-in for the rd framework's observable list: subscribers hear every insertion and removal while their lifetime lasts.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableList<T> : List<T> {
  class Event<T>(val index: Int, val oldValue: T?, val newValue: T?)

  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit)
}
