/*
 * Tracks one guest's connection to a shared project and reports its connect and disconnect events
 * to a lobby session reporter and to the lifecycle usage logger. initGuestSession copies the
 * session id, connection, transport and reporter into mutable fields, then starts the connect
 * reports on Dispatchers.IO. reportSessionDuration later reads those same fields, so
 * initGuestSession must run first. A start timestamp taken at construction is subtracted from a
 * second one at disconnect to give the session length. Log messages come from decryptString, which
 * decodes entries from a companion table on first use and caches them.
 */
package com.intellij.cwm.backend.guest

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.backend.guest.join.LobbyJoinLinkData
import com.intellij.cwm.backend.lobby.LobbySessionReporter
import com.intellij.cwm.backend.lobby.LobbyTransportType
import com.intellij.cwm.backend.lobby.getClientMoniker
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.withExponentialRetry
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchChildBackground
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.handshake.ConnectedState
import com.intellij.platform.split.connection.impl.SplitConnection
import com.intellij.platform.split.connection.impl.auth.AuthenticatedConnection
import com.intellij.platform.split.connection.impl.transport.model.TransportInfo
import com.jetbrains.codeWithMe.auth.AuthenticatedPrincipal
import com.jetbrains.codeWithMe.model.MethodTable
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.connection.RdConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.InvocationTargetException

/**
 * Holds per-guest state: initGuestSession and setTransport write the fields below, and the
 * reporting methods read them later from background coroutines.
 */
class GuestSessionService(private val clientSession: ClientProjectSession, private val scope: CoroutineScope) : LifetimedService() {
  /**
   * reportSessionDuration dereferences this with !!, so calling it before initGuestSession throws
   * NullPointerException.
   */
  private var connection: SplitConnection? = null
  /**
   * logGuestConnected and reportGuestDisconnected read whatever value this holds when they
   * actually run, not the value at launch time.
   */
  private var transport: TransportInfo? = null

  /**
   * When this is still null at disconnect, reportSessionDuration logs an error and skips both
   * disconnect reports.
   */
  private var sessionId: String? = null
  /**
   * Set only when the join-link data is LobbyJoinLinkData. Otherwise it stays null, and
   * notifyConnected and notifyDisconnected return without sending anything.
   */
  private var listener: LobbySessionReporter? = null
  // Timestamp from a reflectively resolved method; the session duration is measured against it
  private var connectionStartTime: Long

  /**
   * Looks up a method in MethodTable by two keys and invokes it with no receiver, casting the
   * result to Long. Unwrapping InvocationTargetException makes construction fail with the invoked
   * method's own exception rather than the reflection wrapper.
   */
  init {
    val arguments = MethodTable.arguments()
    val method = MethodTable.method(3739052575193298407L, 12780073857640L)
    connectionStartTime = try {
      method.invoke(null, *arguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  fun getTransport() = transport
  /**
   * A transport set here before the IO coroutine from initGuestSession runs is the one
   * logGuestConnected reports.
   */
  fun setTransport(value: TransportInfo?) {
    transport = value
  }

  /**
   * The fields are all assigned before the coroutine is launched, so the coroutine sees the
   * filled-in state.
   */
  fun initGuestSession() {
    val connectionManager = ConnectionManagerProvider.getInstance(clientSession.project).getConnectionManager()
    // Assumes the provider returns an RdConnectionManager; any other type throws
    // ClassCastException here.
    val clientConnection = (connectionManager as RdConnectionManager).getConnectionRegistry().getClientHolder(clientSession.clientId)
    val joinLinkManager = BackendJoinLinkManager.getInstance(clientSession.project)
    sessionId = joinLinkManager.currentSessionId
    connection = clientConnection.getSession().getConnection()
    transport = connection?.getTransportInfo()
    listener = (joinLinkManager.joinLinkData as? LobbyJoinLinkData)?.getLobbyClient()?.getSessionReporter()

    // A missing reporter is reported as an error only outside source runs and integration tests,
    // and initialization continues either way.
    if (listener == null && !PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
      LOG.error(decryptString(-1130434470, -1130453813, 33750983454525L.toInt()))
    }

    // Runs logGuestConnected and then reportGuestConnected in sequence within one coroutine. Each
    // catches its own Throwable, so a failure in the first does not stop the second.
    scope.launch(Dispatchers.IO) {
      logGuestConnected()
      reportGuestConnected(connectionManager)
    }
  }

  fun reportSessionDuration() {
    val connectionManager = ConnectionManagerProvider.getInstance(clientSession.project).getConnectionManager()
    // Picks one of two reason strings depending on whether the connection still reports
    // ConnectedState at the moment of this call.
    val disconnectReason = if (connection!!.getState().value is ConnectedState)
      decryptString(-48737391, -48732708, 15865657920759L.toInt())
    else
      decryptString(-48737386, 48750702, 15865657920759L.toInt())
    val arguments = MethodTable.arguments()
    // This is the same reflective timestamp lookup as in init, using different keys.
    val method = MethodTable.method(-8251494535628895368L, 15865657920759L)
    val now = try {
      method.invoke(null, *arguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // For example, a start of 1000 and a now of 91000 give 90000 ms, which logGuestDisconnected
    // turns into 1 minute.
    val connectionDuration = now - connectionStartTime
    // The guest count and user data are captured synchronously before the launch, so they reflect
    // the moment of disconnect rather than when the coroutine runs.
    val guestCount = clientSession.project.service<GuestCountService>().getCurrentGuestCount()
    val guestUserData = FollowMeManager.getInstance(clientSession.project).getUser(clientSession.clientId)

    // Copying the field into a local gives a smart-cast non-null value that the coroutine can
    // capture unchanged.
    val firstConnectionSessionId = sessionId
    if (firstConnectionSessionId == null) {
      LOG.error(decryptString(-48737385, -48742359, 15865657920759L.toInt()))
      return
    }

    // The lobby report runs first and the usage log second. Both run in a background child of the
    // service scope.
    scope.launchChildBackground {
      reportGuestDisconnected(connectionManager as RdConnectionManager, connectionDuration, disconnectReason)
      logGuestDisconnected(connectionDuration, guestCount, guestUserData, firstConnectionSessionId)
    }
  }

  private suspend fun reportGuestDisconnected(connectionManager: RdConnectionManager,
                                              clientConnectionDurationInMillis: Long,
                                              disconnectReason: String) {
    try {
      // Reads the field at run time, so a transport replaced through setTransport after the launch
      // is the one used here.
      val currentTransport = transport
      if (currentTransport == null) {
        LOG.error(decryptString(2049786436, -2049797733, 46963417586983L.toInt()))
        return
      }

      // Moniker and subject are only available when the connection is an AuthenticatedConnection
      // whose principal is an AuthenticatedPrincipal. Otherwise both are null and are passed on as
      // null.
      val principal = (connection as? AuthenticatedConnection)?.getAuthentication()?.getPrincipal() as? AuthenticatedPrincipal
      val disconnectedClientMoniker = principal?.let { getClientMoniker(it) }
      val disconnectedUserSubject = principal?.getSubject()
      val clientConnection = connectionManager.getClientConnection(currentTransport)
      notifyDisconnected(currentTransport.getTransportType(), clientConnection.getClientAnonymizedInstallId(),
                         clientConnectionDurationInMillis,
                         disconnectedClientMoniker,
                         disconnectReason,
                         disconnectedUserSubject)
    }
    catch (e: Throwable) {
      // Any failure, including from the lobby call, is downgraded to a warning so that disconnect
      // handling does not throw.
      LOG.warn(decryptString(2049786437, 2049798832, 46963417586983L.toInt()) + e.message, e)
    }
  }

  /**
   * Unlike the disconnect path, this reads the connection and transport fresh from the registry
   * instead of from the cached fields.
   */
  private suspend fun reportGuestConnected(connectionManager: RdConnectionManager) {
    try {
      val clientConnection = connectionManager.getConnectionRegistry().getClientHolder(clientSession.clientId)
      val guestConnection = clientConnection.getSession().getConnection()
      val guestTransport = guestConnection.getTransportInfo()
      if (guestTransport == null) {
        LOG.error(decryptString(1522355280, -1522342087, 18157599363900L.toInt()))
        return
      }

      val principal = (guestConnection as? AuthenticatedConnection)?.getAuthentication()?.getPrincipal() as? AuthenticatedPrincipal
      val connectedClientMoniker = principal?.let { getClientMoniker(it) }
      val connectedUserSubject = principal?.getSubject()
      val rdConnection = connectionManager.getClientConnection(guestTransport)
      notifyConnected(guestTransport.getTransportType(), rdConnection.getClientAnonymizedInstallId(),
                      connectedClientMoniker, connectedUserSubject)
    }
    catch (e: Throwable) {
      LOG.warn(decryptString(1522355283, -1522366323, 18157599363900L.toInt()) + e.message, e)
    }
  }

  private fun logGuestConnected() {
    try {
      // Counts the project's sessions of kind GUEST at the moment this runs.
      val guestParticipantsCount = ClientSessionsManager.getProjectSessions(clientSession.project, ClientKind.GUEST).size
      val guestPermissions = CwmSharedPermissionManager.getInstance(clientSession.project).getClientPermissionModel(clientSession)
      // Both this !! and the transport!! below throw NullPointerException when the value is
      // absent. The catch block then turns that into a warning.
      val currentSessionId = BackendJoinLinkManager.getInstance(clientSession.project).currentSessionId!!
      CodeWithMeLifecycleLogger.onCwmGuestConnected(
        currentSessionId,
        clientSession.clientId,
        guestParticipantsCount,
        guestPermissions.toStatisticsData(),
        transport!!.getTransportType(),
        AppMode.isRemoteDevHost()
      )
    }
    catch (e: Throwable) {
      LOG.warn(decryptString(209698080, 209709912, 86448892043849L.toInt()) + e.message, e)
    }
  }

  private fun logGuestDisconnected(clientConnectionDurationInMillis: Long, guestsCount: Int, guestUserData: RdUserModel, sessionId: String) {
    try {
      // Integer division truncates the value. For example, 179999 ms becomes 179 s and then 2
      // minutes.
      val clientConnectionDurationInMinutes = (clientConnectionDurationInMillis / 1000 / 60).toInt()

      CodeWithMeLifecycleLogger.onCwmGuestDisconnected(sessionId,
                                                       ClientId(guestUserData.userId.clientIdValue),
                                                       guestsCount,
                                                       clientConnectionDurationInMinutes)
    }
    catch (e: Throwable) {
      LOG.warn(decryptString(752417525, -752392879, 39890903836061L.toInt()) + e.message, e)
    }
  }

  private suspend fun notifyConnected(transportType: TransportType,
                                      clientAnonymizedInstallId: String,
                                      connectedClientMoniker: String?,
                                      connectedUserSubject: String?) {
    // With no reporter the call is a no-op. The error is logged only outside source runs and
    // integration tests.
    if (listener == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
        LOG.error(decryptString(-996219623, 996229627, 34893310540402L.toInt()))
      }
      return
    }

    // The !! holds because listener is assigned only in initGuestSession and the null case has
    // already returned. The call is wrapped in withExponentialRetry with arguments 2.0 and 3.
    withExponentialRetry(2.0, 3) {
      listener!!.onGuestConnected(transportType.toLobbyTransportType(), clientAnonymizedInstallId, connectedClientMoniker, connectedUserSubject)
    }
  }

  private suspend fun notifyDisconnected(transportType: TransportType,
                                         clientAnonymizedInstallId: String,
                                         clientConnectionDurationInMillis: Long, disconnectedClientMoniker: String?,
                                         disconnectReason: String,
                                         disconnectedUserSubject: String?) {
    if (listener == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
        LOG.error(decryptString(2013059237, -2013045160, 29135045068751L.toInt()))
      }
      return
    }
    // Mirrors notifyConnected and adds the duration and disconnect reason to the lobby call.
    withExponentialRetry(2.0, 3) {
      listener!!.onGuestDisconnected(transportType.toLobbyTransportType(), clientConnectionDurationInMillis, disconnectReason,
                                     clientAnonymizedInstallId, disconnectedClientMoniker, disconnectedUserSubject)
    }
  }

  /**
   * These tables and caches are per class, so every instance shares the decoded strings.
   */
  companion object {
    // Key bytes for decryptString, selected by the first character of an encrypted entry
    private val SUBSTITUTION_TABLE = intArrayOf(
      128, 175, 214, 224, 103, 123, 152, 250, 86, 232, 209, 129, 1, 18, 94, 194,
      195, 173, 178, 6, 74, 102, 54, 53, 148, 114, 157, 153, 7, 17, 19, 252,
      191, 51, 216, 160, 52, 64, 193, 171, 147, 115, 120, 38, 117, 121, 95, 58,
      208, 165, 61, 60, 213, 40, 236, 93, 138, 234, 228, 132, 113, 251, 124, 142,
      28, 82, 233, 72, 206, 126, 141, 137, 46, 149, 34, 68, 130, 107, 66, 33,
      98, 63, 32, 41, 27, 210, 222, 85, 112, 184, 57, 44, 110, 220, 180, 13,
      241, 127, 186, 170, 231, 89, 106, 218, 12, 227, 88, 3, 140, 144, 162, 5,
      192, 143, 45, 42, 125, 70, 204, 239, 223, 145, 23, 174, 201, 31, 47, 59,
      105, 21, 80, 199, 73, 134, 81, 166, 155, 181, 156, 238, 243, 16, 116, 14,
      164, 197, 219, 62, 96, 69, 100, 255, 182, 176, 84, 56, 226, 91, 177, 139,
      169, 101, 92, 36, 0, 43, 235, 249, 35, 221, 217, 48, 26, 20, 151, 198,
      15, 146, 205, 247, 215, 111, 22, 161, 99, 4, 225, 244, 200, 30, 108, 158,
      187, 39, 8, 133, 189, 25, 9, 211, 190, 240, 253, 246, 242, 77, 104, 97,
      167, 163, 78, 24, 179, 183, 79, 75, 150, 154, 2, 207, 76, 83, 188, 37,
      230, 29, 196, 67, 122, 203, 212, 135, 248, 245, 10, 254, 131, 229, 65, 50,
      185, 71, 49, 237, 119, 168, 118, 90, 55, 136, 159, 202, 109, 11, 172, 87
    )

    // Encrypted string table, unpacked from two length-prefixed blobs
    private val ENCRYPTED_STRINGS: Array<String?> = arrayOfNulls<String>(17).also { table ->
      val next = unpackStrings("", 14, 57, table, 0)
      // Continues filling the table at the index returned by the first call, so the two blobs
      // occupy consecutive slots.
      unpackStrings("", 71, 74, table, next)
    }
    /**
     * A lazily filled cache with the same 17 slots as ENCRYPTED_STRINGS. Each slot is decoded at
     * most once per successful call.
     */
    private val DECRYPTED_STRINGS = arrayOfNulls<String>(17)

    private val LOG = logger<GuestSessionService>()

    /**
     * Maps by enum constant name. valueOf throws IllegalArgumentException when LobbyTransportType
     * has no constant with the same name.
     */
    private fun TransportType.toLobbyTransportType(): LobbyTransportType = LobbyTransportType.valueOf(name)

    // Each segment after the first is preceded by a character holding its length
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        var i = 0
        // The do-while runs its body before testing, so every segment is expected to hold at least
        // one character.
        do {
          val salt = when (i % 7) {
            0 -> 84
            1 -> 66
            2 -> 70
            3 -> 57
            4 -> 7
            5 -> 108
            else -> 122
          }
          chars[i] = (chars[i].code xor (key xor salt)).toChar()
          i++
        }
        while (i < chars.size)
        table[index++] = String(chars).intern()
        position += length
        // Stops when the read position reaches or passes the end of the blob. Otherwise the next
        // character's code gives the following segment's length.
        if (position >= blob.length) {
          return index
        }
        length = blob[position].code
        position++
      }
    }

    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The low 16 bits of id xor key xor the constant select the slot, which must fall within the
      // 17 table entries.
      val index = (id xor key xor 0xffffdf65.toInt()) and 0xffff
      if (DECRYPTED_STRINGS[index] == null) {
        val chars = ENCRYPTED_STRINGS[index]!!.toCharArray()
        // The first encrypted character's low byte picks a shift from SUBSTITUTION_TABLE, and that
        // shift offsets both starting keys.
        val shift = SUBSTITUTION_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Even positions start from the low byte of seed xor key, and odd positions from the next
        // byte. Each is reduced by the shift and wrapped into 0..255. For example, 200 minus 250
        // gives -50, which wraps to 206.
        var even = (mixed and 0xff) - shift
        if (even < 0) {
          even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
          odd += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            // After each character, the key is rotated right by 3 within a byte and mixed with the
            // decoded character. For example, 1 becomes 32 before mixing. Each decoded character
            // therefore depends on the earlier ones at the same parity.
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning before caching means repeated calls return the same String instance.
        DECRYPTED_STRINGS[index] = String(chars).intern()
      }
      return DECRYPTED_STRINGS[index]!!
    }
  }
}
