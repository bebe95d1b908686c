/*
 * Keeps the reactive UI state of a port-forwarding tab, with forwarded ports held in three lists
 * split by runtime type: reverse, direct and exposed. Adding or removing ports sends each one to
 * its list by type. A subscription on each list rebuilds the combined allForwardedPorts list after
 * any change, so that list always follows the fixed order reverse, direct, exposed. A flat index
 * into that combined order can be used to remove a port. Message text for errors comes from a
 * cached string table in the companion object.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true)
) {
  /**
   * The order of this list sets the flat index order used by removeForwardedPortAt and
   * updateAllForwardedPortsList.
   */
  val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> =
    listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

  init {
    allListsForForwardedPorts.forEach { list ->
      list.advise(Lifetime.Eternal) {
        updateAllForwardedPortsList()
      }
    }
  }

  /**
   * Walks the lists in order, subtracting each size until the index falls inside one. Example:
   * with sizes 2, 3 and 1, index 4 becomes 2 after the first list, and 2 < 3 removes
   * directForwardPorts[2]. An index at or past the total size returns null.
   */
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var newIndex = index
    for (list in allListsForForwardedPorts) {
      if (newIndex < list.size)
        return list.removeAt(newIndex)
      newIndex -= list.size
    }

    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    // An unsupported subtype makes findTargetForwardedPortsList throw, so nothing is added.
    val targetList = findTargetForwardedPortsList(portData)
    targetList.add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    // Each add changes one list, so the combined list is rebuilt once per port.
    portsData.forEach { addForwardedPort(it) }
  }

  fun removeForwardedPort(portData: ForwardedPortUiData) {
    val targetList = findTargetForwardedPortsList(portData)
    // If the port is not in its list, no list changes.
    targetList.remove(portData)
  }

  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> =
    when {
      portUiData is ForwardedReversePortUiData -> reverseForwardPorts
      portUiData is ForwardedExposedPortUiData -> exposedPorts
      portUiData is ForwardedDirectPortUiData -> directForwardPorts
      else -> error(decodeString(-1202258237, -1202266475, 15445904658214L.toInt()) + portUiData::class.java.simpleName)
    }

  private fun updateAllForwardedPortsList() {
    // Clearing first keeps the combined list free of duplicates, and the re-add order matches
    // allListsForForwardedPorts.
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }

  companion object {
    private val CHUNK_KEYS = intArrayOf(71, 82, 76, 96, 127, 89, 75)

    private val STRING_KEYS = intArrayOf(
      39, 75, 166, 106, 217, 91, 21, 209, 35, 216,
      30, 34, 119, 0, 93, 190, 105, 22, 246, 111,
      254, 149, 183, 191, 175, 218, 198, 164, 70, 5,
      241, 69, 207, 249, 169, 7, 118, 29, 146, 61,
      11, 192, 40, 202, 120, 225, 44, 97, 41, 232,
      145, 250, 100, 165, 108, 81, 54, 18, 215, 128,
      242, 64, 60, 222, 139, 84, 219, 37, 31, 83,
      155, 14, 138, 79, 176, 50, 130, 148, 238, 112,
      45, 188, 211, 88, 26, 72, 48, 134, 99, 137,
      94, 6, 71, 76, 173, 189, 89, 223, 224, 110,
      240, 244, 126, 57, 163, 231, 8, 236, 27, 161,
      46, 19, 229, 171, 25, 113, 80, 74, 172, 247,
      255, 157, 127, 33, 253, 53, 142, 47, 237, 226,
      199, 117, 133, 86, 214, 220, 115, 170, 4, 66,
      58, 179, 252, 152, 162, 67, 96, 136, 182, 181,
      121, 82, 243, 114, 116, 107, 235, 10, 28, 206,
      180, 221, 160, 3, 49, 168, 230, 193, 92, 144,
      68, 109, 103, 167, 159, 101, 9, 131, 24, 212,
      124, 210, 59, 77, 151, 233, 12, 65, 125, 17,
      234, 245, 62, 194, 201, 184, 15, 195, 147, 153,
      16, 158, 36, 178, 122, 251, 177, 135, 1, 95,
      51, 13, 156, 38, 73, 123, 98, 63, 205, 87,
      55, 102, 78, 154, 42, 20, 185, 208, 129, 43,
      196, 239, 200, 32, 186, 56, 227, 23, 150, 248,
      187, 203, 104, 174, 141, 52, 90, 143, 132, 213,
      85, 204, 2, 197, 228, 140
    )

    /**
     * There are two parallel 34-slot arrays: the init block fills the first, and decodeString
     * fills the second one slot at a time as entries are first asked for.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(34)
    private val decodedStrings: Array<String?> = arrayOfNulls(34)

    // Unpacks the length-prefixed chunks of the string table
    init {
      var count = 0
      for ((data, firstLength, key) in listOf(Triple("", 8, 69), Triple("", 19, 102))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
          }
          encodedStrings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          length = data[start].code
          start++
        }
      }
    }

    // Decodes a table entry once and caches the result
    private fun decodeString(id: Int, mask: Int, seed: Int): String {
      // The slot is the low 16 bits of the combined inputs, so the inputs must point to one of the
      // 34 filled slots.
      val slot = (id xor seed xor 0xfffff1e8.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first char picks the starting key from STRING_KEYS.
      val key = STRING_KEYS[chars[0].code and 0xff]
      val combined = mask xor seed
      var low = (combined and 0xff) - key
      // This wraps the difference back into 0..255, so the low and high bytes each stay one byte
      // wide.
      if (low < 0) low += 256
      var high = ((combined and 0xffff) ushr 8) - key
      if (high < 0) high += 256
      // Even and odd positions use separate running keys. After each char, its key is rotated
      // within a byte and mixed with that output char.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor low).toChar()
          low = (((low ushr 3) or (low shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor high).toChar()
          high = (((high ushr 3) or (high shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
