// Stand-in for fleet's coroutine context marker: work in a context that holds it skips causality tracking.
package fleet.util

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class WithoutCausalityContextElement : AbstractCoroutineContextElement(WithoutCausalityContextElement) {
  companion object Key : CoroutineContext.Key<WithoutCausalityContextElement>
}
