/*
 * Holds a connection state of type Bootstrap, starting at ConnectingState, and lets it change only
 * through the transition table in assignValue. That table runs under a ReentrantLock and either
 * accepts a new state, refuses it by returning false, or throws. The value setter, updateValue and
 * updateValueThen each call Guard.enter() first, and its result decides whether assignValue is
 * reached. After an update goes through, changeSignal fires so subscribers from advise or asFlow
 * see the new state. reset puts the state back to ConnectingState without firing any change.
 */
package com.intellij.platform.split.connection.handshake

import com.intellij.openapi.rd.IPropertyViewWithFlow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Property holding the connection state; only allowed transitions between states are accepted.
 *
 * @property value updates the current state by analyzing the previous state and checking allowed transitions,
 * so the new state is not directly assigned to [value]
 */
internal class ObservableProperty : IProperty<Bootstrap>, IPropertyViewWithFlow<Bootstrap> {
  companion object {
    /**
     * Lets code outside the class hold the same lock that guards current.
     */
    internal val ObservableProperty.lockInternal: Any get() = lock

    /** While connecting or connected. */
    fun isActive(property: ObservableProperty): Boolean = property.value == ConnectingState || property.value == ConnectedState

    /** Once connected. */
    fun canReceive(property: ObservableProperty): Boolean = property.value == ConnectedState
  }

  private val lock = ReentrantLock()

  /**
   * Changed only by assignValue and reset, and both do so under lock.
   */
  private var current: Bootstrap = ConnectingState

  private val changeSignal: Signal<Bootstrap> = Signal()

  override var value: Bootstrap
    get() = current
    set(newValue) {
      val guarded = Guard.enter()
      // When Guard.enter() returns false, assignValue is skipped and the signal still fires with
      // newValue. When it returns true, a refused transition returns before firing.
      if (guarded && !assignValue(newValue)) return
      changeSignal.fire(newValue)
    }

  override fun set(value: Bootstrap) {
    this.value = value
  }

  override fun asFlow(): Flow<Bootstrap> = ValueFlow(this)

  /**
   * Updates the value only while the current state is [ConnectingState] or [ConnectedState]
   */
  fun updateValue(newValue: Bootstrap): Boolean {
    val guarded = Guard.enter()
    val isAssigned = lock.withLock {
      // In the unguarded case nothing is assigned. The result only reports whether current is
      // still ConnectingState, and no change fires.
      if (!guarded) current == ConnectingState
      else {
        // From FailedState, CancelledState or DisconnectedState the update is refused here without
        // reaching assignValue, so it cannot throw from those states.
        if (current == ConnectingState || current == ConnectedState) assignValue(newValue) else false
      }
    }
    if (!guarded) return isAssigned
    if (!isAssigned) return false
    // Fires after the lock is released, so handlers run outside the lock.
    changeSignal.fire(newValue)
    return isAssigned
  }

  /**
   * Updates the value if the transition is allowed now; tells whether it was
   */
  fun tryUpdate(newValue: Bootstrap): Boolean = updateValue(newValue)

  /**
   * Perform action only if the value has been updated
   */
  fun updateValueThen(newValue: Bootstrap, block: () -> Unit) {
    val guarded = Guard.enter()
    // block runs only when Guard.enter() returns true and updateValue accepts the state;
    // updateValue calls Guard.enter() again itself.
    if (guarded && updateValue(newValue)) block()
  }

  override val change: ISource<Bootstrap>
    get() = changeSignal

  override fun advise(lifetime: Lifetime, handler: (Bootstrap) -> Unit) {
    // A dead lifetime gets neither the current value nor a subscription.
    if (!lifetime.isAlive) return

    lock.withLock {
      // The handler gets the current value first, then later changes, and both steps happen while
      // the lock is held.
      handler(value)
      change.advise(lifetime, handler)
    }
  }

  /**
   * Sets the state back to [ConnectingState]
   */
  fun reset() {
    lock.withLock {
      // Writes current directly, skipping the transition checks and firing no change.
      current = ConnectingState
    }
  }

  /**
   * Assigns the new value to the current and returns whether the assignment was successful based on allowed transitions
   */
  private fun assignValue(newValue: Bootstrap): Boolean {
    lock.withLock {
      // Setting the same state again is refused, for example ConnectedState to ConnectedState
      // returns false, so callers do not fire.
      if (current == newValue) return false

      // Any move back to ConnectingState throws, whatever the current state, so reset is the only
      // way back.
      if (newValue == ConnectingState) {
        error(DEADCODE("1UmV8G+TTbHyBx4BnFBtmJbuBBBNPrCjPSdMfLWrnSw=") + current + DEADCODE("ZTKlqZi0aGp6jZ9JwhhmSTtQxwZuUiSlUBanfj4f83Y="))
      }

      // From ConnectingState or ConnectedState every other state is accepted. From FailedState,
      // moving to FailedState or DisconnectedState is refused, and moving to CancelledState or
      // ConnectedState throws.
      when (current) {
        is ConnectingState -> Unit
        is FailedState -> {
          if (newValue is ConnectingState) {
            error(DEADCODE("e1sWwSxG5rA2Tgn/sPTzrj+d62AQbwzCFxKzF07fNnA="))
          }
          else if (newValue is FailedState || newValue is DisconnectedState) {
            return false
          }
          else if (newValue is CancelledState) {
            error(DEADCODE("cA648h9+4hiuDLPRUoA+tuH5/bGR1Rgpff2cae2rsA4C") + current + DEADCODE("HgQV65AquIxzfXtZxe8dLa6FCWGFar2Ss5wvol6PksnW") + newValue)
          }
          else if (newValue is ConnectedState) {
            error(DEADCODE("MA8rs7CRnohrOczBnL18Nvz2C5BMhPdHwvnF97RWNW4=") + current + DEADCODE("TBeguYuNiXbbMOrSfSBCdorEYnfrB9fU3OUh7tWBSjCE") + newValue)
          }
        }
        is CancelledState -> {
          // From CancelledState, moving to DisconnectedState or CancelledState is refused, and
          // moving to FailedState or ConnectedState throws.
          if (newValue is ConnectingState) {
            error(DEADCODE("6Js1lKkhGESNwPJhHhga+Xizk3sAqWVh+pKJjAuV6K/Te2lep7aZHw=="))
          }
          else if (newValue is FailedState) {
            error(DEADCODE("MA8rs7CRnohrOczBnL18Nvz2C5BMhPdHwvnF97RWNW4=") + current + DEADCODE("TBeguYuNiXbbMOrSfSBCdorEYnfrB9fU3OUh7tWBSjCE") + newValue)
          }
          else if (newValue is DisconnectedState || newValue is CancelledState) {
            return false
          }
          else if (newValue is ConnectedState) {
            error(DEADCODE("MA8rs7CRnohrOczBnL18Nvz2C5BMhPdHwvnF97RWNW4=") + current + DEADCODE("TBeguYuNiXbbMOrSfSBCdorEYnfrB9fU3OUh7tWBSjCE") + newValue)
          }
        }
        is DisconnectedState -> {
          // From DisconnectedState, only DisconnectedState is refused quietly, and every other
          // target throws.
          if (newValue is ConnectingState) {
            error(DEADCODE("6Js1lKkhGESNwPJhHhga+Xizk3sAqWVh+pKJjAuV6K/Te2lep7aZHw=="))
          }
          else if (newValue is FailedState || newValue is ConnectedState || newValue is CancelledState) {
            error(DEADCODE("MA8rs7CRnohrOczBnL18Nvz2C5BMhPdHwvnF97RWNW4=") + current + DEADCODE("TBeguYuNiXbbMOrSfSBCdorEYnfrB9fU3OUh7tWBSjCE") + newValue)
          }
          else if (newValue is DisconnectedState) {
            return false
          }
        }
        is ConnectedState -> Unit
      }

      // Reached only for accepted transitions.
      current = newValue

      return true
    }
  }
}
