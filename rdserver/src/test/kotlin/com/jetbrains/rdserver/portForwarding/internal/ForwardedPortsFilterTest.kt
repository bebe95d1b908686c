/*
 * Tests how ForwardedPortsFilter selects ports from a fixed set of four: one DIRECT port that is
 * not per client, one DIRECT port per client, and two REVERSED ports per client. Results keep the
 * input order. The backend and frontend views for port 8080 each pick a different mix of direction
 * and port field.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ForwardedPortsFilterTest {
  private class Tcp(override val type: PortDirectionType, override val isPerClient: Boolean) : PortConfiguration.TcpForwarding
  private data class Port(override val targetPortNumber: Int, override val counterpartPortNumber: Int?, override val configuration: PortConfiguration,
                          override val labels: Set<String> = emptySet()) : ForwardedPort

  private val global = Port(8080, 18080, Tcp(PortDirectionType.DIRECT, false))
  /**
   * Its counterpart, 8080, equals global's target, so the views must tell the two fields apart.
   */
  private val direct = Port(3000, 8080, Tcp(PortDirectionType.DIRECT, true))
  private val reverse = Port(9000, 8080, Tcp(PortDirectionType.REVERSED, true))
  private val reverse2 = Port(3000, 4000, Tcp(PortDirectionType.REVERSED, true))
  private val ports = listOf(global, direct, reverse, reverse2)

  @Test
  fun `ports filter by direction, target and counterpart, and the backend and frontend views combine them`() {
    assertEquals(listOf(global, direct), ForwardedPortsFilter.filterPortsByDirection(ports, PortDirectionType.DIRECT))
    assertEquals(listOf(reverse, reverse2), ForwardedPortsFilter.filterPortsByDirection(ports, PortDirectionType.REVERSED))
    // Target 3000 is on both direct and reverse2; the direction decides which one is kept.
    assertEquals(listOf(direct), ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, 3000))
    assertEquals(listOf(reverse2), ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, 3000))
    // Counterpart 8080 is on global, direct and reverse, but only reverse is REVERSED.
    assertEquals(listOf(reverse), ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, 8080))
    // The backend view for 8080 keeps global, a DIRECT port with target 8080, and reverse, a
    // REVERSED port with counterpart 8080; direct, a DIRECT port whose counterpart is 8080, is
    // left out.
    assertEquals(listOf(global, reverse), ForwardedPortsFilter.filterBackendForwardedPorts(ports, 8080))
    // The frontend view for 8080 keeps only direct, even though reverse also has counterpart 8080.
    assertEquals(listOf(direct), ForwardedPortsFilter.filterFrontendForwardedPorts<ForwardedPort>(ports, 8080))
  }
}
