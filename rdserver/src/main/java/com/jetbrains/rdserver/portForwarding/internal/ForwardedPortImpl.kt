/*
 * Holds a forwarded port's fixed target number, labels, configuration and presentation, plus a
 * mutable counterpart port number. Validity starts true and changes only through setValid, and
 * create simply calls the constructor.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation

/** A port created by the port forwarding manager; it stays valid until it is removed. */
class ForwardedPortImpl(
  override val targetPortNumber: Int,
  override val labels: Set<String>,
  override val configuration: PortConfiguration,
  override val presentation: PortPresentation,
) : ForwardedPort {
  /**
   * Stays null until something sets it.
   */
  override var counterpartPortNumber: Int? = null
  var isValid: Boolean = true
    private set

  fun setValid(valid: Boolean) { isValid = valid }

  companion object {
    fun create(targetPortNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation): ForwardedPortImpl =
      ForwardedPortImpl(targetPortNumber, labels, configuration, presentation)
  }
}
