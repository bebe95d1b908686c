/*
 * Checks whether a requested forwarded port may be added next to the ports already forwarded, and
 * returns null when it may or a PortForwardingResult naming the failure. validatePort picks a
 * checker by the kind of the port's configuration. Direct (global or per-client) and reversed
 * ports are checked for range, then for a forward on the same side, then for a cycle with a
 * forward going the other way. Exposed ports are only range-checked. Error and log text comes from
 * decryptString, which decodes entries built once in the init block and caches them.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

/**
 * Stateless apart from the two string tables, so every call depends only on its arguments.
 */
internal object ForwardedPortValidator {

  /**
   * Filled once by the init block and only read afterwards, by decryptString.
   */
  private val encryptedStrings: Array<String?>
  /**
   * Cache parallel to encryptedStrings; a slot stays null until decryptString first decodes it.
   */
  private val decryptedStrings = arrayOfNulls<String>(8)

  /**
   * Cuts each packed block into segments, XORs every character with the block key combined with a
   * mask that repeats every seven positions, and stores the segments in order across both blocks.
   */
  init {
    val strings = arrayOfNulls<String>(8)
    var count = 0
    // Each packed block holds length-prefixed segments; the first segment's length and the xor key are fixed per block
    for ((packed, firstLength, key) in listOf(Triple("", 5, 100), Triple("", 67, 126))) {
      var start = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(start, start + length).toCharArray()
        for (j in chars.indices) {
          val mask = when (j % 7) {
            0 -> 22
            1 -> 79
            2 -> 79
            3 -> 54
            4 -> 122
            5 -> 91
            else -> 22
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
        }
        // count keeps running across blocks, so the second block's segments follow the first
        // block's in the same array.
        strings[count++] = String(chars).intern()
        start += length
        // After a segment, the character at the current position gives the next segment's length
        // and is skipped, so lengths never appear in the stored text.
        if (start >= packed.length) break
        length = packed[start].code
        start++
      }
    }
    encryptedStrings = strings
  }

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  /**
   * The result is logged at debug level before it is returned, including a null success.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    return port.configuration.let { configuration ->
      when {
        isGlobalForwardedPort(configuration) || isPerClientDirectForwardedPort(configuration) -> validateDirectPort(ports, port)
        isPerClientReversedForwardedPort(configuration) -> validateReversePort(ports, port)
        isExposedPort(configuration) -> validateExposedPort(port)
        else -> error(decryptString(-1937686811, 1937693394, 1937687856) + configuration::class.simpleName)
      }
    }.also {
      logger.debug { decryptString(-1937686812, -1937680886, 1937687856) + it }
    }
  }

  /**
   * Shared by all three checkers, which return its error at once; null means the number lies
   * inside PortForwardingConfiguration.validPortsRange.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    }
    return null
  }

  /**
   * Handles global and per-client direct ports, whose target number lives on the backend side.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration
    // require throws IllegalArgumentException, so calling this with any other configuration kind
    // fails instead of validating.
    require(isGlobalForwardedPort(configuration) || isPerClientDirectForwardedPort(configuration)) {
      decryptString(-1700808160, -1700791817, 1700807155) + configuration.javaClass.simpleName
    }

    val port = forwardedPort.targetPortNumber
    // The return inside apply leaves validateDirectPort itself, so a range error skips the later
    // checks.
    validatePortInRange(port)?.apply {
      return this
    }

    // Any existing backend forward of the same number makes this a duplicate, and that is reported
    // before cycles are looked for.
    if (ForwardedPortsFilter.filterBackendForwardedPorts(ports, port).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(port)
    }
    if (isBackendCyclicForwarding(ports, port)) {
      return PortForwardingResult.CyclicForwardingError(port)
    }
    return null
  }

  /**
   * Mirror of validateDirectPort for reversed ports, which are checked against frontend forwards.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration
    require(isPerClientReversedForwardedPort(configuration)) {
      decryptString(1685615812, 1685587581, -1685614826) + configuration.javaClass.simpleName
    }

    val port = forwardedPort.targetPortNumber
    validatePortInRange(port)?.apply {
      return this
    }

    if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, port).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(port)
    }
    if (isFrontendCyclicForwarding(ports, port)) {
      return PortForwardingResult.CyclicForwardingError(port)
    }
    return null
  }

  /**
   * Exposed ports get no duplicate or cycle check; only the range matters.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    val configuration = forwardedPort.configuration
    require(isExposedPort(configuration)) {
      decryptString(284587136, -284565351, -284586159) + configuration::class.simpleName
    }

    val port = forwardedPort.targetPortNumber
    validatePortInRange(port)?.apply {
      return this
    }
    return null
  }

  /**
   * Reports a cycle when the check for either side finds one.
   */
  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
  }

  /**
   * Pairs direct forwards targeting portNumber with reversed forwards whose counterpart is
   * portNumber; each early return skips the pairwise scan when one side is empty.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val backendPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (backendPorts.isEmpty()) return false

    val frontendPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (frontendPorts.isEmpty()) return false

    return backendPorts.any { backendPort -> frontendPorts.any { frontendPort -> isPortsCauseCyclicForwarding(backendPort, frontendPort) } }
  }

  /**
   * Same test as isBackendCyclicForwarding with the roles swapped: direct forwards are matched by
   * counterpart and reversed ones by target.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val frontendPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (frontendPorts.isEmpty()) return false

    val backendPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (backendPorts.isEmpty()) return false

    return frontendPorts.any { frontendPort -> backendPorts.any { backendPort -> isPortsCauseCyclicForwarding(frontendPort, backendPort) } }
  }

  /**
   * A pair loops when each one's target is the other's counterpart; for example, direct 8080 to
   * 9090 with reversed 9090 to 8080 gives true, while reversed 9090 to 7070 gives false.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber) return false
    if (directPort.counterpartPortNumber != reversePort.targetPortNumber) return false
    return true
  }

  // Decrypts and caches a packed string; the slot is derived from the first and last arguments
  private fun decryptString(slotKey: Int, charKey: Int, classKey: Int): String {
    // The result is masked to 16 bits, but only slots 0 to 7 exist, so any other value throws
    // ArrayIndexOutOfBoundsException.
    val slot = (slotKey xor classKey xor 0xfffffbd7.toInt()) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // Looks up the low byte of the first character; bytes 0 to 254 are listed and 255 falls to
      // the else branch.
      val shift = when (chars[0].code and 0xff) {
        0 -> 88; 1 -> 207; 2 -> 18; 3 -> 162; 4 -> 230; 5 -> 212; 6 -> 33; 7 -> 41
        8 -> 165; 9 -> 249; 10 -> 80; 11 -> 177; 12 -> 28; 13 -> 200; 14 -> 197; 15 -> 226
        16 -> 73; 17 -> 23; 18 -> 228; 19 -> 26; 20 -> 179; 21 -> 91; 22 -> 12; 23 -> 127
        24 -> 66; 25 -> 89; 26 -> 114; 27 -> 125; 28 -> 111; 29 -> 237; 30 -> 130; 31 -> 87
        32 -> 75; 33 -> 202; 34 -> 16; 35 -> 223; 36 -> 76; 37 -> 121; 38 -> 188; 39 -> 178
        40 -> 238; 41 -> 129; 42 -> 232; 43 -> 198; 44 -> 68; 45 -> 94; 46 -> 153; 47 -> 243
        48 -> 149; 49 -> 51; 50 -> 145; 51 -> 133; 52 -> 64; 53 -> 209; 54 -> 164; 55 -> 86
        56 -> 45; 57 -> 79; 58 -> 82; 59 -> 208; 60 -> 84; 61 -> 206; 62 -> 85; 63 -> 204
        64 -> 139; 65 -> 181; 66 -> 112; 67 -> 156; 68 -> 108; 69 -> 109; 70 -> 186; 71 -> 81
        72 -> 240; 73 -> 142; 74 -> 46; 75 -> 10; 76 -> 159; 77 -> 43; 78 -> 189; 79 -> 2
        80 -> 20; 81 -> 60; 82 -> 211; 83 -> 113; 84 -> 55; 85 -> 241; 86 -> 255; 87 -> 120
        88 -> 63; 89 -> 24; 90 -> 252; 91 -> 163; 92 -> 30; 93 -> 234; 94 -> 246; 95 -> 44
        96 -> 175; 97 -> 7; 98 -> 217; 99 -> 154; 100 -> 70; 101 -> 168; 102 -> 95; 103 -> 8
        104 -> 187; 105 -> 38; 106 -> 27; 107 -> 155; 108 -> 147; 109 -> 219; 110 -> 58; 111 -> 150
        112 -> 39; 113 -> 56; 114 -> 69; 115 -> 176; 116 -> 136; 117 -> 50; 118 -> 54; 119 -> 169
        120 -> 98; 121 -> 115; 122 -> 143; 123 -> 97; 124 -> 61; 125 -> 49; 126 -> 107; 127 -> 117
        128 -> 242; 129 -> 221; 130 -> 210; 131 -> 235; 132 -> 32; 133 -> 74; 134 -> 100; 135 -> 160
        136 -> 233; 137 -> 42; 138 -> 1; 139 -> 57; 140 -> 65; 141 -> 102; 142 -> 90; 143 -> 222
        144 -> 225; 145 -> 31; 146 -> 220; 147 -> 140; 148 -> 151; 149 -> 40; 150 -> 48; 151 -> 236
        152 -> 214; 153 -> 215; 154 -> 21; 155 -> 128; 156 -> 244; 157 -> 152; 158 -> 101; 159 -> 213
        160 -> 6; 161 -> 35; 162 -> 96; 163 -> 205; 164 -> 251; 165 -> 194; 166 -> 227; 167 -> 17
        168 -> 170; 169 -> 239; 170 -> 196; 171 -> 83; 172 -> 11; 173 -> 131; 174 -> 183; 175 -> 124
        176 -> 157; 177 -> 3; 178 -> 254; 179 -> 37; 180 -> 146; 181 -> 47; 182 -> 190; 183 -> 93
        184 -> 184; 185 -> 203; 186 -> 247; 187 -> 185; 188 -> 173; 189 -> 250; 190 -> 137; 191 -> 182
        192 -> 104; 193 -> 36; 194 -> 105; 195 -> 14; 196 -> 248; 197 -> 126; 198 -> 192; 199 -> 134
        200 -> 172; 201 -> 158; 202 -> 167; 203 -> 5; 204 -> 201; 205 -> 180; 206 -> 123; 207 -> 218
        208 -> 191; 209 -> 22; 210 -> 245; 211 -> 72; 212 -> 52; 213 -> 166; 214 -> 13; 215 -> 135
        216 -> 9; 217 -> 144; 218 -> 19; 219 -> 106; 220 -> 67; 221 -> 174; 222 -> 231; 223 -> 148
        224 -> 110; 225 -> 4; 226 -> 77; 227 -> 253; 228 -> 92; 229 -> 193; 230 -> 161; 231 -> 25
        232 -> 171; 233 -> 103; 234 -> 118; 235 -> 34; 236 -> 138; 237 -> 229; 238 -> 195; 239 -> 59
        240 -> 122; 241 -> 119; 242 -> 224; 243 -> 53; 244 -> 78; 245 -> 0; 246 -> 62; 247 -> 141
        248 -> 116; 249 -> 71; 250 -> 216; 251 -> 29; 252 -> 15; 253 -> 99; 254 -> 199
        else -> 132
      }
      val mixedKey = charKey xor classKey
      // Subtracts with wraparound so the key stays within 0 to 255; for example, a low byte of 10
      // with shift 30 gives -20, then 236.
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key comes from bits 8 to 15 of the mixed key, reduced the same way.
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate rolling keys, each fed by the decrypted character
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the 8-bit key right by three and XORs in the character just decoded, so each
          // key depends on every earlier character at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interning and caching make later calls for the same slot return the same String without
      // decoding again.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
