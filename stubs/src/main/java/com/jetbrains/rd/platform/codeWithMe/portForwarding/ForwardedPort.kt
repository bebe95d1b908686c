// Stand-in for the platform's forwarded port: its backend (target) and frontend (counterpart) port numbers, labels, configuration and presentation.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import java.util.Collections
import java.util.WeakHashMap
import javax.swing.Icon

interface ForwardedPort {
  val targetPortNumber: Int
  val counterpartPortNumber: Int?
  val labels: Set<String>
  val configuration: PortConfiguration
  /** What the user named and described the port as; kept for each port. */
  val presentation: ForwardedPortPresentation get() = presentations.getOrPut(this) { ForwardedPortPresentation() }
}

class ForwardedPortPresentation(var name: String? = null, var description: String? = null, var icon: Icon? = null, var tooltip: String? = null)

private val presentations: MutableMap<ForwardedPort, ForwardedPortPresentation> = Collections.synchronizedMap(WeakHashMap())
typealias PortPresentation = ForwardedPortPresentation
