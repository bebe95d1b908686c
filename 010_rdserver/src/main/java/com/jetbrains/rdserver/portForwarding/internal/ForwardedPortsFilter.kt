package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

internal object ForwardedPortsFilter {
  private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)
  fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort>{
    return when (direction) {
      PortDirectionType.DIRECT -> filterDirectForwardedPorts()
      PortDirectionType.REVERSED -> filterReverseForwardedPorts()
    }
  }

  fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort>{
    return filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
    }
  }

  fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort>{
    return filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
    }
  }

  fun List<ForwardedPort>.filterForwardedPortsByTargetPortNumber(portDirectionType: PortDirectionType,
                                                                 targetPortNumber: Int): List<ForwardedPort>{
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByTargetPortNumber(targetPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByTargetPortNumber(targetPortNumber)
    }
  }

  fun List<ForwardedPort>.filterForwardedPortsByCounterpartPortNumber(portDirectionType: PortDirectionType,
                                                                      counterpartPortNumber: Int): List<ForwardedPort>{
    return when (portDirectionType) {
      PortDirectionType.DIRECT -> filterDirectPortsByCounterpartPortNumber(counterpartPortNumber)
      PortDirectionType.REVERSED -> filterReversePortsByCounterpartPortNumber(counterpartPortNumber)
    }
  }

  fun List<ForwardedPort>.filterBackendForwardedPorts(portNumber: Int): List<ForwardedPort>{
    return filterDirectPortsByTargetPortNumber(portNumber) + filterReversePortsByCounterpartPortNumber(portNumber)
  }

  fun List<ForwardedPort>.filterFrontendForwardedPorts(portNumber: Int): List<ForwardedPort>{
    return filterDirectPortsByCounterpartPortNumber(portNumber) + filterReversePortsByTargetPortNumber(portNumber)
  }

  private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
      && port.targetPortNumber == targetPortNumber
    }
  }

  private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return filter { port ->
      port.configuration.let { config -> isGlobalForwardedPort(config) || isPerClientDirectForwardedPort(config)}
      && port.counterpartPortNumber == counterpartPortNumber
    }
  }

  private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
      && port.targetPortNumber == targetPortNumber
    }
  }

  private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return filter { port ->
      port.configuration.let { config -> isPerClientReversedForwardedPort(config)}
      && port.counterpartPortNumber == counterpartPortNumber
    }
  }
}
