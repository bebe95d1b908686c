// Stand-in for the rd framework's advise-with-previous-value: the handler gets the value before (None at first) and the new one.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { cur ->
    val before = prev
    prev = Maybe.Just(cur)
    handler(before, cur)
  }
}
