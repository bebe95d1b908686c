// Stand-in for the platform's forwarded port: its backend (target) and frontend (counterpart) port numbers, labels and configuration.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface ForwardedPort {
  val targetPortNumber: Int
  val counterpartPortNumber: Int?
  val labels: Set<String>
  val configuration: PortConfiguration
}
