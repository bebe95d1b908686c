// Stand-in for the rd platform's session lifecycle statistics: guest connect and disconnect events go to the stand-in event log.
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.internal.statistic.eventLog.events.EventPair

class CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    private val group = EventLogGroup("cwm.lifecycle", 1)

    fun onCwmGuestConnected(sessionId: String, clientId: ClientId, guestCount: Int, permissions: List<EventPair<*>>,
                            transportType: Enum<*>, isRemoteDevHost: Boolean) {
      FeatureUsageLogger.log(group, "guest.connected", null,
                             mapOf("session_id" to sessionId, "client_id" to clientId.value, "guests" to guestCount,
                                   "transport" to transportType.name, "remote_dev_host" to isRemoteDevHost) +
                             permissions.associate { it.field.name to it.data })
    }

    fun onCwmGuestDisconnected(sessionId: String, clientId: ClientId, guestCount: Int, durationMinutes: Int) {
      FeatureUsageLogger.log(group, "guest.disconnected", null,
                             mapOf("session_id" to sessionId, "client_id" to clientId.value, "guests" to guestCount,
                                   "duration_minutes" to durationMinutes))
    }
  }
}
