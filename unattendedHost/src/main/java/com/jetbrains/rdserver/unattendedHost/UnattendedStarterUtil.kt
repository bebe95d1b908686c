/*
 * Prepares and starts the unattended remote-development host. premain runs first: it settles the
 * new-UI setting from a reflectively read value, forwarded port data and a marker file in the
 * config directory, then switches unattended mode on. start then applies the initial
 * configuration, stores the new-UI value when premain asked for it, parses the port and
 * listen-address options, records the arguments a restart must repeat, and initializes unattended
 * mode inside a telemetry span. The needsToStoreNewUiInStart flag carries premain's decision over
 * to start. Every literal text comes from decodeString, which reads the string table that the init
 * block fills.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectionHelper
import com.jetbrains.rdserver.ports.FixedPortNumber
import com.jetbrains.rdserver.ports.PortProvider
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl

import io.opentelemetry.api.trace.StatusCode

import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.util.concurrent.CancellationException
import kotlin.io.path.exists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

public object UnattendedStarterUtil {
  /**
   * Set only by premain and read by start; when true, start writes the current new-UI value back
   * on the EDT.
   */
  internal var needsToStoreNewUiInStart: Boolean = false

  internal fun premain() {
    val key = 140572659289915L
    // Whether forwarded port data is present changes every branch below and in
    // setupInitialConfiguration.
    val portData = UnattendedHostRemoteControlHandler.forwardedPortData()
    val arguments = ReflectionHelper.packArguments(decodeString(-1620287340 - 17149, -1620287340 - 23552, key.toInt()))
    val method = ReflectionHelper.resolveMethod(999364611816289361L, key)
    val rawValue = try {
      method.invoke(null, *arguments) as String?
    }
    catch (e: InvocationTargetException) {
      // Rethrowing the target exception lets callers see the invoked method's own failure instead
      // of the reflective wrapper.
      throw e.targetException
    }
    // A null result leaves the decision to the marker-file logic below.
    var newUI: Boolean? = UnattendedModeManagerImpl.toBooleanWithNumerics(rawValue)

    // Only without forwarded port data does a non-null value stay as read; it is just logged here.
    if (portData == null && newUI != null) {
      logger.info(decodeString(-1620287340 - 17150, -1620287340 - 3948, key.toInt()) + newUI +
                  decodeString(-1620287340 - 17151, 1620287340 + 8208, key.toInt()))
    }
    else {
      // otherwise the value depends on a file in the config directory
      val markerFile = PathManager.getConfigDir().resolve(decodeString(-1620287340 - 17152, -1620287340 - 21520, key.toInt()))
      val markerExists = markerFile.exists()
      // With forwarded port data the marker decides alone; without it, a missing marker forces
      // true and an existing marker keeps the value read above, which may still be null.
      if (portData != null) {
        newUI = markerExists
      }
      else if (!markerExists) {
        logger.info(decodeString(-1620287340 - 17154, 1620287340 - 2631, key.toInt()))
        newUI = true
      }
    }

    // remember if the new UI value has to be stored once the application is started
    if (portData != null) {
      // With port data newUI is always non-null here; for example, a present marker while the new
      // UI is active gives true == true, so the flag is set.
      needsToStoreNewUiInStart = newUI == ExperimentalUI.isNewUI()
    }
    else if (newUI != null && newUI != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(newUI)
      needsToStoreNewUiInStart = true
    }

    // Reached on every branch, after the new-UI decision is made.
    UnattendedModeManagerImpl.getInstance().setUnattendedMode(true)
  }

  private fun setupInitialConfiguration() {
    val key = 114216119840685L
    val portData = UnattendedHostRemoteControlHandler.forwardedPortData()
    // Logged before the early return, so it appears whether or not port data is present.
    logger.info(decodeString(54525120 + 16455, 54525120 + 1807, key.toInt()))

    if (portData != null) {
      return
    }

    if (UnattendedModeManagerImpl.shouldTrustAllProjects) {
      val trustArguments = ReflectionHelper.packArguments(decodeString(54525120 + 16454, -54525120 - 21446, key.toInt()),
                                                          decodeString(54525120 + 16457, 54525120 + 6304, key.toInt()))
      // All three calls here resolve with the same two numbers and differ only in the packed
      // arguments; the first call runs only when shouldTrustAllProjects is set.
      val trustMethod = ReflectionHelper.resolveMethod(3092226398988230271L, key)
      try {
        trustMethod.invoke(null, *trustArguments)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    val firstArguments = ReflectionHelper.packArguments(decodeString(54525120 + 16456, 54525120 + 2047, key.toInt()),
                                                        decodeString(54525120 + 16459, 54525120 + 25944, key.toInt()))
    val firstMethod = ReflectionHelper.resolveMethod(3092226398988230271L, key)
    try {
      firstMethod.invoke(null, *firstArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    val secondArguments = ReflectionHelper.packArguments(decodeString(54525120 + 16458, 54525120 + 26075, key.toInt()),
                                                         decodeString(54525120 + 16461, -54525120 - 14689, key.toInt()))
    val secondMethod = ReflectionHelper.resolveMethod(3092226398988230271L, key)
    try {
      secondMethod.invoke(null, *secondArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val options = UnattendedStarterUtil.buildCommonRemoteModeCliOptions()
    // stopAtNonOption is true, so unknown tokens and everything after them are kept instead of
    // raising an error; for example ["-p", "5990", "project"] yields ["project"].
    val lineArgs = parser.parse(options, args.toTypedArray(), true)
    return lineArgs.args
  }

  internal suspend fun start(defaultPort: PortProvider, args: List<String>, overrideOptionSet: Options? = null) {
    val key = 133196336109693L
    // In a headless environment the icon manager is activated with null before any configuration
    // step runs.
    if (application.isHeadlessEnvironment) {
      IconManager.activate(null)
    }

    setupInitialConfiguration()

    CustomInstallPathHelper.checkPath()

    if (needsToStoreNewUiInStart) {
      // runs on the EDT under any modality
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        // Writing the current value back persists the one-session override that premain applied.
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
      }
    }

    val parser = DefaultParser()
    val options = overrideOptionSet ?: buildCommonRemoteModeCliOptions()
    // The default options stop at unknown tokens, while an override set is parsed strictly, so an
    // unknown option there raises a ParseException.
    val line = parser.parse(options, args.toTypedArray(), overrideOptionSet == null)

    // The -p value goes through toInt, so non-numeric text throws NumberFormatException; without
    // -p the caller's default port provider is used.
    val port = line.getOptionValue('p')?.let {
      FixedPortNumber(it.toInt())
    } ?: defaultPort
    // The -l value is resolved by InetAddress.getByName, which can throw UnknownHostException;
    // without -l the address stays null.
    val hostAddr = line.getOptionValue('l')?.let {
      InetAddress.getByName(it)
    }

    // arguments kept for a later restart of the application
    val mainAppArgs = mutableListOf(decodeString(810274740 + 47885, 810274740 + 48811, key.toInt()))
    line.getOptionValue('l')?.let { host ->
      mainAppArgs.addAll(listOf(decodeString(810274740 + 47884, 810274740 + 51705, key.toInt()), host))
    }
    line.getOptionValue('p')?.let { port ->
      mainAppArgs.addAll(listOf(decodeString(810274740 + 47887, 810405810 - 62999, key.toInt()), port))
    }
    Restarter.setMainAppArgs(mainAppArgs)

    val span = TelemetryManager.getTracer(RDCT)
      .spanBuilder(decodeString(810274740 + 47886, -810274740 - 56812, key.toInt()))
      .startSpan()
    try {
      // use closes the scope once the block ends, even on failure.
      span.makeCurrent().use {
        UnattendedModeManagerImpl.getInstance().initUnattendedMode(hostAddr, port)
        // Throws NullPointerException if no link is available after initialization.
        val link = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
        println(decodeString(810274740 + 47891, -810274740 - 45336, key.toInt()) + link)
        logger.info(decodeString(810274740 + 47890, -810405810 + 64323, key.toInt()) + link)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without marking the span as failed; any other throwable sets the
      // ERROR status first.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      // Runs on success and on every failure, so the span is always ended.
      span.end()
    }
  }

  /**
   * Shared by start and stripRemoteDevArguments, so both recognize the same -p and -l tokens, each
   * taking one argument.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val key = 9907948889843L
    val options = Options()

    options.addOption(Option.builder("p")
                        .longOpt(decodeString(-540663750 - -5132, 540663750 - 4891, key.toInt()))
                        .desc(decodeString(-540663750 - -5131, 540663750 + 1925, key.toInt()))
                        .hasArg()
                        .argName(decodeString(-540663750 - -5130, -540663750 - 4747, key.toInt()))
                        .build())
    options.addOption(Option.builder("l")
                        .longOpt(decodeString(-540663750 - -5129, -540663750 - -9228, key.toInt()))
                        .desc(decodeString(-540663750 - -5128, 540663750 - 10537, key.toInt()))
                        .hasArg()
                        .argName(decodeString(-540663750 - -5127, 540663750 - 10972, key.toInt()))
                        .build())

    return options
  }

  /**
   * Caches decoded strings by slot; a slot is decoded at most once, later calls return the cached
   * text.
   */
  private val decodedStrings = arrayOfNulls<String>(32)
  /**
   * Filled by the init block in the order its chunks are read; a slot number in decodeString
   * refers to that order.
   */
  private val encodedStrings = arrayOfNulls<String>(32)
  /**
   * Looked up with a value from 0 to 255, so it needs an entry for every byte value.
   */
  private val substitution = intArrayOf(173, 186, 254, 199, 181, 86, 107, 64, 193, 67, 207, 236, 233, 42, 159, 14, 139, 250, 1, 59, 242, 28, 172, 87, 39, 133, 151, 187, 249, 174, 43, 202, 114, 123, 125, 253, 31, 162, 120, 41, 228, 197, 153, 160, 222, 56, 19, 22, 131, 57, 212, 0, 185, 33, 112, 15, 40, 226, 229, 111, 98, 103, 70, 157, 25, 85, 53, 176, 214, 194, 200, 4, 142, 108, 168, 89, 215, 241, 92, 238, 220, 11, 138, 128, 243, 88, 188, 106, 66, 164, 221, 52, 20, 76, 127, 234, 170, 217, 224, 47, 74, 203, 183, 30, 227, 251, 9, 198, 23, 161, 96, 6, 63, 180, 95, 134, 79, 113, 177, 35, 252, 24, 109, 118, 124, 137, 36, 119, 205, 93, 166, 44, 61, 165, 189, 182, 219, 246, 116, 110, 136, 213, 46, 235, 105, 206, 154, 83, 117, 49, 94, 26, 2, 77, 145, 140, 18, 62, 237, 21, 158, 195, 156, 204, 81, 58, 218, 75, 84, 32, 231, 239, 99, 29, 10, 155, 50, 129, 34, 245, 143, 209, 141, 73, 122, 132, 91, 211, 126, 210, 244, 7, 208, 201, 167, 65, 163, 225, 169, 240, 54, 247, 223, 48, 55, 191, 101, 192, 102, 216, 78, 38, 190, 135, 13, 100, 146, 230, 71, 175, 147, 68, 171, 45, 130, 3, 248, 178, 72, 144, 90, 232, 16, 5, 97, 60, 255, 12, 115, 150, 148, 179, 80, 104, 17, 8, 37, 152, 149, 121, 51, 184, 69, 27, 82, 196)

  // Decodes an entry of the string table and caches the result
  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // The result must fall below 32 to stay inside both tables; for example, a combined value of
    // 0x10005 masks to slot 5.
    val slot = (index xor key xor 0x12ac) and 0xffff
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character selects a rotation that both running keys
      // subtract.
      val rotation = substitution[chars[0].code and 0xff]
      val mixed = seed xor key
      // Below zero the key wraps into 0 to 255; for example, a low byte of 10 and a rotation of 20
      // give -10, then 246.
      var evenKey = (mixed and 0xff) - rotation
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd key uses the second byte of seed xor key the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - rotation
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate running keys, so each character depends on all earlier
      // characters of its own parity.
      for (k in chars.indices) {
        if (k % 2 == 0) {
          chars[k] = (chars[k].code xor evenKey).toChar()
          // The key is rotated right by 3 within eight bits and mixed with the character just
          // decoded, so the loop must run in order.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[k].code) and 0xff
        }
        else {
          chars[k] = (chars[k].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[k].code) and 0xff
        }
      }
      // Interning returns one shared instance per distinct text.
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }

  // Fills the string table from the length-prefixed chunks of two pools
  init {
    var count = 0
    var data = ""
    var dataLength = data.length
    // The first chunk has this fixed length; each later chunk's length is read from the single
    // character before it.
    var chunkLength = 25
    var charKey = 15
    // Starting at -1 and incrementing first makes the first chunk begin at 0 and each later chunk
    // begin just past its length character.
    var position = -1
    var secondPool = false
    while (true) {
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      var k = 0
      do {
        // The mask repeats every seven characters and is combined with the pool's charKey.
        val mask = when (k % 7) {
          0 -> 98
          1 -> 101
          2 -> 48
          3 -> 47
          4 -> 95
          5 -> 42
          else -> 106
        }
        chars[k] = (chars[k].code xor (charKey xor mask)).toChar()
        k++
      }
      while (k < chars.size)
      encodedStrings[count++] = String(chars).intern()
      position += chunkLength
      if (position < dataLength) {
        chunkLength = data[position].code
        continue
      }
      // The second pool is read once, then the loop ends.
      if (secondPool) {
        break
      }
      // The second pool uses its own first-chunk length of 4 and a charKey of 19.
      data = ""
      dataLength = data.length
      chunkLength = 4
      charKey = 19
      position = -1
      secondPool = true
    }
  }

  /**
   * Object properties and init blocks run top to bottom, so the tables above exist before init
   * runs, and logger is assigned only afterwards.
   */
  private val logger = Logger.getInstance(UnattendedStarterUtil::class.java)
}
