/*
 * Selects forwarded ports from a list by direction and by port number, without changing the input
 * list. A port counts as direct when its configuration is global or per-client direct, and as
 * reversed when it is per-client reversed. The public methods send both checks to the private list
 * extensions. Every method keeps the input order and returns a new list, which is empty when
 * nothing matches.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

object ForwardedPortsFilter {
  private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)
  /**
   * The when is an expression, so adding a PortDirectionType value stops compilation until a
   * branch is added here and in the two number filters below.
   */
  fun <T : ForwardedPort> filterPortsByDirection(ports: List<T>, direction: PortDirectionType): List<T>{
    return when (direction) {
      PortDirectionType.DIRECT -> filterDirectForwardedPorts(ports)
      PortDirectionType.REVERSED -> filterReverseForwardedPorts(ports)
    }
  }

  /**
   * Global ports go with direct ones here, so a global port is never returned by the reversed
   * filter.
   */
  fun <T : ForwardedPort> filterDirectForwardedPorts(ports: List<T>): List<T>{
    return ports.filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
    }
  }

  fun <T : ForwardedPort> filterReverseForwardedPorts(ports: List<T>): List<T>{
    return ports.filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
    }
  }

  /**
   * The target number is compared only against ports of the chosen direction, so the same number
   * on a port of the other direction is ignored.
   */
  fun <T : ForwardedPort> filterForwardedPortsByTargetPortNumber(ports: List<T>, portDirectionType: PortDirectionType,
                                                                 targetPortNumber: Int): List<T>{
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> ports.filterDirectPortsByTargetPortNumber(targetPortNumber)
      PortDirectionType.REVERSED -> ports.filterReversePortsByTargetPortNumber(targetPortNumber)
    }
  }

  fun <T : ForwardedPort> filterForwardedPortsByCounterpartPortNumber(ports: List<T>, portDirectionType: PortDirectionType,
                                                                      counterpartPortNumber: Int): List<T>{
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> ports.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
      PortDirectionType.REVERSED -> ports.filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
    }
  }

  /**
   * Direct ports are matched by target and reversed ports by counterpart, so one number picks
   * ports of both directions. Example: direct A (target 8080, counterpart 9000) and reversed B
   * (target 9000, counterpart 8080) give [A, B] for 8080. Direct matches come first, then
   * reversed.
   */
  fun <T : ForwardedPort> filterBackendForwardedPorts(ports: List<T>, portNumber: Int): List<T>{
    return ports.filterDirectPortsByTargetPortNumber(portNumber) + ports.filterReversePortsByCounterpartPortNumber(portNumber)
  }

  /**
   * Mirrors filterBackendForwardedPorts with the two fields swapped. For the A and B example, 9000
   * returns [A, B] and 8080 returns an empty list.
   */
  fun <T : ForwardedPort> filterFrontendForwardedPorts(ports: List<T>, portNumber: Int): List<T>{
    return ports.filterDirectPortsByCounterpartPortNumber(portNumber) + ports.filterReversePortsByTargetPortNumber(portNumber)
  }

  /**
   * Both checks must hold, and the direction test runs first because && stops at the first false
   * operand.
   */
  private fun <T : ForwardedPort> List<T>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<T> {
    return filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
      && port.targetPortNumber == targetPortNumber
    }
  }

  private fun <T : ForwardedPort> List<T>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<T> {
    return filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
      && port.counterpartPortNumber == counterpartPortNumber
    }
  }

  private fun <T : ForwardedPort> List<T>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<T> {
    return filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
      && port.targetPortNumber == targetPortNumber
    }
  }

  private fun <T : ForwardedPort> List<T>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<T> {
    return filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
      && port.counterpartPortNumber == counterpartPortNumber
    }
  }
}
