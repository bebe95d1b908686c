/*
 * Keeps the host's list of forwarded ports and lets callers create, remove and query them, but
 * only while the portForwardingEnabled property is true. Direct ports are validated against a
 * snapshot of the list and added at once. Reverse ports pass the same validation and are then
 * added only after the controller session's protocol model returns a confirmation. Removal marks a
 * port invalid before dropping it, and queries filter the list by label or target port number. Log
 * and error texts come from a string table that decodeString decodes lazily by index and caches in
 * decodedStrings.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.getApplication
import com.jetbrains.codeWithMe.model.getPortForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.getProtocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

/**
 * Subclasses add ports through the protected createDirectPort, createReversePort or createPort
 * methods, and the list changes only in this class.
 */
abstract class PortForwardingManagerImpl : PortForwardingManager, LifetimedService() {
  companion object {
    // Per-position masks used to unpack the packed string table
    private val UNPACK_MASKS = intArrayOf(100, 75, 117, 37, 4, 65, 26)

    // Substitution table from which the per-string decoding keys are derived
    private val KEY_TABLE =
      intArrayOf(
        135, 82, 29, 58, 148, 183, 235, 98, 40, 0, 149, 104, 1, 85, 194, 206,
        245, 223, 66, 115, 18, 31, 28, 141, 118, 251, 250, 13, 162, 203, 34, 210,
        20, 212, 73, 169, 129, 221, 79, 72, 4, 197, 227, 152, 193, 56, 3, 150,
        116, 10, 52, 27, 138, 16, 143, 130, 200, 91, 17, 182, 109, 57, 45, 165,
        226, 110, 108, 77, 81, 172, 42, 97, 205, 128, 209, 220, 120, 102, 37, 214,
        192, 238, 151, 156, 126, 47, 39, 237, 186, 96, 160, 60, 76, 252, 64, 154,
        207, 48, 25, 190, 246, 83, 70, 92, 177, 103, 217, 8, 95, 127, 185, 41,
        43, 168, 87, 89, 171, 30, 86, 53, 153, 106, 36, 215, 14, 146, 255, 239,
        62, 50, 6, 111, 254, 100, 147, 161, 158, 155, 2, 216, 164, 101, 253, 242,
        21, 33, 179, 247, 230, 163, 196, 243, 19, 219, 178, 133, 195, 145, 49, 233,
        166, 175, 222, 224, 199, 55, 107, 78, 51, 139, 142, 191, 241, 84, 113, 26,
        38, 90, 122, 131, 68, 125, 80, 180, 35, 132, 249, 201, 9, 119, 11, 75,
        63, 248, 170, 211, 61, 12, 112, 140, 234, 228, 198, 144, 213, 44, 124, 137,
        114, 121, 71, 229, 94, 59, 32, 236, 15, 54, 181, 46, 67, 189, 218, 117,
        5, 204, 188, 176, 232, 105, 134, 24, 88, 23, 22, 202, 93, 231, 65, 174,
        7, 173, 184, 99, 157, 69, 136, 74, 244, 187, 159, 240, 208, 123, 225, 167,
      )

    /**
     * Built once at class initialisation into 36 slots. The second unpackStrings call starts at
     * the index the first one returned, so its entries follow the first call's entries with no
     * gap.
     */
    private val encodedStrings: Array<String?> = run {
      val strings = arrayOfNulls<String>(36)
      val count = unpackStrings("", 6, 34, strings, 0)
      unpackStrings("", 47, 101, strings, count)
      strings
    }

    /**
     * Parallel to encodedStrings and read at the same index, where null means the entry has not
     * been decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(36)

    private val logger: Logger = Logger.getInstance(PortForwardingManagerImpl::class.java)

    // Splits a packed segment into length-prefixed chunks (the first length is given separately)
    // and unmasks each chunk into the target table
    private fun unpackStrings(
      packed: String,
      firstLength: Int,
      segmentKey: Int,
      target: Array<String?>,
      start: Int,
    ): Int {
      // Only the first chunk's length is passed in. Each later chunk is preceded by one char whose
      // code is that chunk's length, so a first length of 6 takes offsets 0..5, the char at 6
      // gives the next length, and reading resumes at 7.
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          // The mask index i % 7 restarts at zero for every chunk and cycles through the seven
          // UNPACK_MASKS values, each XORed with the segment key.
          chars[i] = (chars[i].code xor (segmentKey xor UNPACK_MASKS[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        // Returns the next free index in target, so a following call can append after these
        // entries.
        if (offset >= packed.length) return count
        length = packed[offset].code
        offset++
      }
    }

    // Decodes (and caches) an entry of the string table
    private fun decodeString(selector: Int, seed: Int, key: Int): String {
      // Only the low 16 bits are kept, and the result must fall within the 36 table slots or the
      // array access throws.
      val index = (selector xor key xor 0xffff987c.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The first encoded char selects a KEY_TABLE entry, which is subtracted from each byte of
      // seed xor key and wrapped to 0..255. For example, a low byte of 10 minus an entry of 20
      // gives -10, which becomes 246.
      val tableKey = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - tableKey
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - tableKey
      if (oddKey < 0) oddKey += 256
      // Even and odd positions keep separate rolling keys. After each char, its key is rotated
      // right by 3 within 8 bits and XORed with the decoded char, so every output depends on all
      // earlier chars of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }

  /**
   * Starts false, and both create paths fail with IllegalArgumentException until it is set true.
   */
  val portForwardingEnabled: Property<Boolean> = Property(false)
  private val mutableForwardedPortsList: ViewableList<ForwardedPortImpl> = ViewableList()

  internal val forwardedPorts: IViewableList<ForwardedPortImpl>
    get() = mutableForwardedPortsList

  @Deprecated("Please use tryCreatePort() method instead.")
  protected fun createPort(
    portNumber: Int,
    labels: Set<String>,
    configuration: PortConfiguration,
    presentation: PortPresentation,
  ): ForwardedPort {
    // Converts the result into the older exception style. For PortAlreadyForwarded, the existing
    // port is looked up so it can be attached to the exception, and every other error becomes an
    // IllegalStateException.
    return when (val result = createDirectPort(portNumber, configuration, presentation, labels)) {
      is PortForwardingResult.Success -> result.port
      is PortForwardingResult.Error ->
        when (result) {
          is PortForwardingResult.PortAlreadyForwarded -> {
            val isPerClient = configuration.isPerClientReversedForwardedPort()
            val existingPort =
              if (isPerClient) {
                  ForwardedPortsFilter.filterFrontendForwardedPorts<ForwardedPort>(
                    forwardedPorts,
                    portNumber,
                  )
                } else {
                  ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
                }
                .single()
            throw PortAlreadyForwardedException(result.message, existingPort)
          }
          else -> throw IllegalStateException(result.message)
        }
    }
  }

  protected fun createDirectPort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    // The port is checked and added in this order: thread assertion, enabled check, validation,
    // logging, then add. A validation error is returned unchanged and nothing is added.
    ThreadingAssertions.assertEventDispatchThread()

    assertPortForwardingEnabled()

    val port: ForwardedPortImpl =
      ForwardedPortImpl.create(
        targetPortNumber = portNumber,
        labels = labels,
        configuration = configuration,
        presentation = presentation,
      )
    // Validation works on a copy, so it sees the list as it stood at this point.
    val existingPorts = forwardedPorts.toList()
    val validationResult = ForwardedPortValidator.validatePort(existingPorts, port)
    if (validationResult != null) return validationResult

    // Long.toInt keeps only the low 32 bits of the literal, and every decodeString call below
    // receives the same key.
    val key = 106392089373415L.toInt()
    // getMoniker throws for configurations other than UrlExposure or TcpForwarding. That happens
    // here, before the port is added, so a failing configuration leaves the list unchanged.
    logger.info(
      decodeString(-1454493028, 1454488466, key) + portNumber +
        decodeString(-1454493037, 1454497875, key) + port.configuration.javaClass.simpleName +
        decodeString(-1454493038, 1454488200, key) + getMoniker(configuration) +
        decodeString(-1454493039, -1454490701, key) + labels
    )
    // Adding to the viewable list notifies anything that views forwardedPorts.
    mutableForwardedPortsList.add(port)
    logger.info(decodeString(-1454493040, 1454485940, key) + portNumber)

    return PortForwardingResult.Success(port)
  }

  protected suspend fun createReversePort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    ThreadingAssertions.assertEventDispatchThread()

    assertPortForwardingEnabled()

    val port: ForwardedPortImpl =
      ForwardedPortImpl.create(
        targetPortNumber = portNumber,
        labels = labels,
        configuration = configuration,
        presentation = presentation,
      )
    val existingPorts = forwardedPorts.toList()
    val validationResult = ForwardedPortValidator.validatePort(existingPorts, port)
    if (validationResult != null) return validationResult

    // Asked only after validation succeeds. A declined request returns DeclinedByUsers and adds
    // nothing, and a missing controller session propagates as IllegalStateException.
    if (!isForwardingConfirmed(portNumber)) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }

    mutableForwardedPortsList.add(port)
    val key = 76406644621045L.toInt()
    logger.info(decodeString(823568004, 823564431, key) + portNumber)

    return PortForwardingResult.Success(port)
  }

  override fun isPortForwardingEnabled(): Boolean = portForwardingEnabled.value

  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val key = 38579867226655L.toInt()
    logger.info(
      decodeString(1823967858, 1823980155, key) + port.targetPortNumber,
    )
    // The cast cannot fail once membership is confirmed, because the list only holds
    // ForwardedPortImpl. The port is marked invalid before removal, so holders of it see the
    // change, and the result of remove is returned.
    return if (port in mutableForwardedPortsList) {
      port as ForwardedPortImpl
      port.setValid(false)
      mutableForwardedPortsList.remove(port)
    } else {
      if (logger.isDebugEnabled) {
        logger.debug(
          decodeString(1823967857, -1823970276, key) + port.targetPortNumber +
            decodeString(1823967856, -1823972586, key),
          null,
        )
      }
      // Unknown ports, including ones already removed, produce false instead of an exception.
      false
    }
  }

  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> {
    return forwardedPorts.filter { label in it.labels }
  }

  /**
   * Returns a copy, so later additions or removals do not show up in the caller's list.
   */
  @RequiresEdt override fun getPorts(): List<ForwardedPort> = mutableForwardedPortsList.toList()

  @Deprecated(
    "Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager]."
  )
  @RequiresEdt
  override fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    // Only DIRECT-type ports are matched, so reverse ports with the same target number are
    // excluded.
    return ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
      forwardedPorts,
      PortDirectionType.DIRECT,
      hostPortNumber,
    )
  }

  private fun assertPortForwardingEnabled() {
    val key = 58502026166573L.toInt()
    // Uses require, so callers get an IllegalArgumentException when forwarding is disabled.
    require(isPortForwardingEnabled()) { decodeString(-276653756, 276630767, key) }
  }

  /**
   * Gives the exposed URL for URL exposures, the forwarding type's text for TCP forwarding, and
   * throws IllegalStateException for anything else.
   */
  private fun getMoniker(configuration: PortConfiguration): String {
    val key = 95610798613060L.toInt()
    if (configuration is PortConfiguration.UrlExposure) {
      return configuration.exposedUrl
    }
    if (configuration is PortConfiguration.TcpForwarding) {
      return configuration.type.toString()
    } else {
      error(decodeString(-531645906, 531645411, key) + configuration.javaClass)
    }
  }

  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    val key = 137712543806122L.toInt()
    val validPorts = PortForwardingConfiguration.validPortsRange
    // The target number is range-checked first for every configuration kind, including exposed
    // ports.
    check(port.targetPortNumber in validPorts) {
      decodeString(1287563969, 1287576005, key) + port.targetPortNumber +
        decodeString(1287563982, -1287564811, key)
    }

    val configuration = port.configuration
    // A global configuration is only checked this way when isPerClient is false; with isPerClient
    // true it falls through to the later branches. The per-client TCP branches also range-check
    // the preferred port number before the duplicate check.
    if (configuration.isGlobalForwardedPort() && !isPerClient) {
      assertPortNotForwarded(port.targetPortNumber)
    } else if (
      configuration is PerClientTcpForwardingConfigurationImpl && isPerClient
    ) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
    } else if (
      configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClient
    ) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
    } else if (
      configuration.isExposedPort()
    ) { // Exposed ports need no further checks
    } else {
      error(decodeString(1287563983, -1287575779, key) + configuration.javaClass.name)
    }
  }

  private fun assertPortNumber(portNumber: Int) {
    val key = 115849011266631L.toInt()
    val validPorts = PortForwardingConfiguration.validPortsRange
    // check throws IllegalStateException whose message includes the rejected number.
    check(portNumber in validPorts) { decodeString(-858416095, 858415800, key) + portNumber }
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val key = 110440215058338L.toInt()
    val validPorts = PortForwardingConfiguration.validPortsRange
    // Same range test as assertPortNumber, but the message also contains the range itself.
    check(value = portNumber in validPorts) {
      decodeString(573968325, 573978334, key) + PortForwardingConfiguration.validPortsRange +
        decodeString(573968322, 573965676, key) + portNumber
    }
  }

  private fun assertPortNotForwarded(portNumber: Int) {
    val key = 23054853908395L.toInt()
    // Only backend-forwarded ports with this number count as duplicates, and the first match is
    // attached to the thrown exception.
    val existingPorts =
      ForwardedPortsFilter.filterBackendForwardedPorts<ForwardedPort>(
        forwardedPorts,
        portNumber,
      )
    if (existingPorts.isNotEmpty())
      throw PortAlreadyForwardedException(
        decodeString(530530250, 530545622, key) + portNumber + decodeString(530530249, 530515356, key),
        existingPorts.first(),
      )
  }

  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val key = 3798690465070L.toInt()
    // The confirmation needs an active controller session and throws with the port number when
    // none exists.
    val session = getApplication().getControllerSessionOrNull()
      ?: throw IllegalStateException(decodeString(-1939399347, -1939385007, key) + portNumber)
    val model = session.getProtocol().getPortForwardingModel()
    // Suspends until the protocol call returns the user's answer for this port number, and that
    // answer is logged before being returned.
    val isUserConfirmed = model.askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info(
      decodeString(-1939399310, -1939382484, key) + portNumber +
        decodeString(-1939399309, -1939387567, key) + isUserConfirmed
    )
    return isUserConfirmed
  }
}
