/*
 * Converts a Swing JComboBox into a BeControl model. Non-editable boxes become a BeComboBox and
 * editable ones a BeEditorComboBox. Each item is drawn by the combo's own cell renderer and that
 * drawn component is passed to toBeModel, so the model shows what Swing would paint. Selection
 * changes from the model are written back to the Swing combo, or to a combo supplied by
 * trackOptions, between the beforeModelChange and afterModelChange hooks. For non-editable boxes,
 * a ListDataListener rebuilds the items when the Swing model changes, and a companion object
 * supplies the cached strings used as property keys and values.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil

import java.awt.Component

import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
  /**
   * Builds the model first, copies the enabled flag once at conversion time, then wires up
   * property tracking, and finally may wrap the control in an empty border.
   */
  override fun convert(component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // isEditable is read only here, so the kind of model is fixed for the life of this conversion.
    val beComboBoxWithValidation = if (!component.isEditable)
      getNonEditable(component, lifetime, trackOptions) as BeControlWithValidationOnProperty
    else
      getEditable(component, lifetime, trackOptions) as BeControlWithValidationOnProperty

    beComboBoxWithValidation.enabled.set(component.isEnabled)

    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, beComboBoxWithValidation as BeControl, lifetime)
    // The callback maps the tracked property's value: the first decoded string gives an error
    // state, the second gives a warning and null gives passed. Any other value matches no branch,
    // so it leaves validationResult as it was.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(component, decodeString(2079702163, -2079687240, 75086833520064L.toInt()), trackOptions, lifetime) {
      when (it) {
        decodeString(-939960616, -939970262, 16983240664975L.toInt()) -> beComboBoxWithValidation.validationResult.set(ValidationResult(ValidationStates.validationError))
        decodeString(-939960617, 939954519, 16983240664975L.toInt()) -> beComboBoxWithValidation.validationResult.set(ValidationResult(ValidationStates.validationWarning))
        null -> beComboBoxWithValidation.validationResult.set(ValidationResult(ValidationStates.validationPassed))
      }
    }

    // The check uses == true, so only a Boolean true client property adds the empty border; a
    // missing value or any other value returns the control unwrapped.
    if (component.getClientProperty(decodeString(2079702164, 2079688884, 75086833520064L.toInt())) == true) {
      return (beComboBoxWithValidation as BeControl).withBorder(BeEmptyBorder())
    }

    return beComboBoxWithValidation as BeControl
  }

  private fun getEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeEditorComboBox {
    // Items go through the same renderer path as in the non-editable case. No ListDataListener is
    // attached here, so values hold the items as they were at conversion time.
    val itemsConverted = convertEditableItems(component, trackOptions, lifetime)

    // The editor component gets the caller's full trackOptions, while each item is converted with
    // a reduced TrackOptions.
    val model = component.editor.editorComponent.toBeModel(trackOptions, lifetime)

    val box = BeEditorComboBox(model).apply {
      this.values.addAll(itemsConverted)
      this.validationStyle.set(ValidationStyle.Border)
    }

    // Each selectedIndex change from the model is copied straight to Swing. For example, picking
    // index 2 sets targetComponent.selectedIndex = 2. If the provider is absent or returns
    // something other than a JComboBox, the original component is used.
    box.selectedIndex.change.advise(lifetime) {
      if (trackOptions.modelChangeTrack) {
        trackOptions.beforeModelChange?.invoke()
        val targetComponent = trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*> ?: component
        targetComponent.selectedIndex = it
        trackOptions.afterModelChange?.invoke()
      }
    }

    return box
  }

  private fun getNonEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeComboBox {
    val itemsConverted = convertNonEditableItems(component, trackOptions, lifetime)
    // getOrNull also covers selectedIndex -1 (no selection). With 3 items and no selection the
    // first item is used; with an empty model the renderer's output for a null value at index 0 is
    // used.
    val selected = itemsConverted.getOrNull(component.selectedIndex) ?: itemsConverted.firstOrNull()
    ?: component.renderer.getListCellRendererComponent(JList(), null, 0, false, false).toBeModel(trackOptions, lifetime)


    val box = combobox(lifetime,
                       itemsConverted,
                       selected,
                       "",
                       { value ->
                         if (trackOptions.modelChangeTrack) {
                           trackOptions.beforeModelChange?.invoke()
                           val targetComponent = trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*> ?: component
                           // The chosen value is turned back into a Swing index by its position in
                           // the itemsConverted list captured here.
                           targetComponent.selectedIndex = itemsConverted.indexOf(value)
                           trackOptions.afterModelChange?.invoke()
                         }
                       }
    ) { it }

    // Swing-side item changes are followed only when componentChangeTrack is set. bracketIfAlive
    // adds the listener only while the lifetime is alive and removes it when the lifetime ends.
    if (trackOptions.componentChangeTrack) {
      val listener = NonEditableDataListener(box, this, component, trackOptions, lifetime)
      lifetime.bracketIfAlive({
                                component.model.addListDataListener(listener)
                              }, {
                                component.model.removeListDataListener(listener)
                              })
    }

    return box
  }

  /**
   * Walks the model in index order and hands each element with its index to itemConverter, so the
   * result has exactly model.size entries and is empty for an empty model.
   */
  private fun <R : Any> convertItems(component: JComboBox<T>, itemConverter: (T, Int) -> R): List<R> {
    val items = mutableListOf<R>()
    for (itemIndex in 0 until component.model.size) {
      val item = itemConverter(component.model.getElementAt(itemIndex), itemIndex)
      items.add(item)
    }
    return items;
  }

  private fun convertEditableItems(component: JComboBox<T>,
                                   trackOptions: TrackOptions,
                                   lifetime: Lifetime): List<BeControl> {

    return convertItems(component) { item, index ->
      val rendererComponent = component.renderer.getListCellRendererComponent(JList(), item, index, false, false)!!
      // Each item is converted with a new TrackOptions that carries only the caller's session and
      // false, not the caller's hooks.
      rendererComponent.toBeModel(TrackOptions(trackOptions.session, false), lifetime)
    }
  }

  private fun convertNonEditableItems(component: JComboBox<T>,
                                      trackOptions: TrackOptions,
                                      lifetime: Lifetime): List<BeControl> {
    return convertItems(component) { item, index ->
      val rendererComponent = component.renderer.getListCellRendererComponent(JList(), item, index, false, false)!!
      rendererComponent.toBeModel(TrackOptions(trackOptions.session, false), lifetime)
    }
  }

  /**
   * Keeps a BeComboBox's items in step with the Swing list model. It holds the converter so it can
   * reuse convertNonEditableItems.
   */
  private class NonEditableDataListener<T>(private val beComboBox: BeComboBox,
                                           private val converter: JComboBoxConverter<T>,
                                           private val component: JComboBox<T>,
                                           private val trackOptions: TrackOptions,
                                           parentLifetime: Lifetime): ListDataListener {
    /**
     * Each call to next() ends the lifetime handed out before, so models built for the previous
     * set of items are torn down before new ones are made.
     */
    private val dataLifetimes = SequentialLifetimes(parentLifetime)

    private fun updateItems() {
      // The new lifetime is taken before clearing, so the old item models are already released
      // when the list is refilled.
      val itemsLifetime = dataLifetimes.next()
      beComboBox.items.clear()
      beComboBox.items.addAll(converter.convertNonEditableItems(component, trackOptions, itemsLifetime))
    }

    /**
     * All three events rebuild the whole list and ignore the event's index range.
     */
    override fun intervalAdded(e: ListDataEvent) {
      updateItems()
    }

    override fun intervalRemoved(e: ListDataEvent) {
      updateItems()
    }

    override fun contentsChanged(e: ListDataEvent) {
      updateItems()
    }
  }

  /**
   * Holds 11 string slots. encodedStrings is filled once at class initialisation; decodedStrings
   * starts all null and is filled slot by slot on demand.
   */
  private companion object {
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(11)
      // unpackStrings returns the next free index, so the second segment continues where the first
      // stopped and the two fill consecutive slots.
      val count = unpackStrings("", 9, 78, strings, 0)
      unpackStrings("", 2, 24, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(11)
    }

    // A packed segment is a run of chunks; after each chunk one char holds the length of the next chunk.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var index = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        var charIndex = 0
        do {
          // The mask cycles through seven values by position within the chunk and restarts at
          // position 0 for each chunk.
          val mask = when (charIndex % 7) {
            0 -> 52
            1 -> 75
            2 -> 77
            3 -> 114
            4 -> 29
            5 -> 18
            else -> 7
          }
          // Each char is XORed with key xor mask. XOR is its own inverse, so applying the same
          // step again restores the input.
          chars[charIndex] = (chars[charIndex].code xor (key xor mask)).toChar()
          charIndex++
        } while (charIndex < chars.size)
        target[index++] = String(chars).intern()
        position += length
        // Stops once the read position reaches or passes the end of packed, and returns the first
        // unused index.
        if (position >= packed.length) {
          return index
        }
        // The char right after a chunk is read as a number, the length of the next chunk, and is
        // skipped before that chunk is read.
        length = packed[position].code
        position++
      }
    }

    // Decodes one of the unpacked strings on first use and caches the result.
    private fun decodeString(selector: Int, keyBits: Int, seed: Int): String {
      // Only the low 16 bits of selector xor seed xor 0xffffb150 are kept. The result must fall in
      // 0..10, the array size, or the lookup throws.
      val slot = (selector xor seed xor 0xffffb150.toInt()) and 0xffff
      // Once a slot is decoded, later calls for that slot return the cached text whatever keyBits
      // is passed.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded char chooses the offset that is subtracted from both
        // keys.
        val offset = keyOffset(chars[0].code and 0xff)
        val mixed = keyBits xor seed
        // The low byte of keyBits xor seed gives the even-position key. For example, a low byte of
        // 10 with offset 40 gives -30, which wraps to 226.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // The second byte gives the odd-position key, wrapped into 0..255 in the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each use a key is rotated right by 3
        // within 8 bits, so 1 becomes 32, and then XORed with the char just produced, so every
        // output depends on the earlier ones at the same parity.
        for (charIndex in chars.indices) {
          if (charIndex % 2 == 0) {
            chars[charIndex] = (chars[charIndex].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[charIndex].code) and 0xff
          } else {
            chars[charIndex] = (chars[charIndex].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[charIndex].code) and 0xff
          }
        }
        // Interning makes repeated calls return the same String instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * The caller masks the input with 0xff, so values 0..254 come from the table and only 255
     * falls through to the else branch.
     */
    private fun keyOffset(value: Int): Int = when (value) {
      0 -> 74
      1 -> 149
      2 -> 220
      3 -> 62
      4 -> 40
      5 -> 230
      6 -> 106
      7 -> 4
      8 -> 157
      9 -> 119
      10 -> 103
      11 -> 186
      12 -> 155
      13 -> 60
      14 -> 61
      15 -> 25
      16 -> 84
      17 -> 193
      18 -> 5
      19 -> 48
      20 -> 83
      21 -> 8
      22 -> 124
      23 -> 27
      24 -> 222
      25 -> 127
      26 -> 226
      27 -> 102
      28 -> 227
      29 -> 92
      30 -> 237
      31 -> 1
      32 -> 98
      33 -> 235
      34 -> 135
      35 -> 224
      36 -> 29
      37 -> 71
      38 -> 36
      39 -> 171
      40 -> 105
      41 -> 87
      42 -> 199
      43 -> 77
      44 -> 207
      45 -> 75
      46 -> 50
      47 -> 188
      48 -> 163
      49 -> 229
      50 -> 44
      51 -> 250
      52 -> 68
      53 -> 88
      54 -> 86
      55 -> 247
      56 -> 91
      57 -> 192
      58 -> 129
      59 -> 204
      60 -> 147
      61 -> 139
      62 -> 168
      63 -> 101
      64 -> 93
      65 -> 244
      66 -> 179
      67 -> 35
      68 -> 100
      69 -> 128
      70 -> 9
      71 -> 173
      72 -> 22
      73 -> 6
      74 -> 219
      75 -> 184
      76 -> 141
      77 -> 17
      78 -> 31
      79 -> 205
      80 -> 148
      81 -> 39
      82 -> 33
      83 -> 55
      84 -> 253
      85 -> 28
      86 -> 14
      87 -> 117
      88 -> 178
      89 -> 81
      90 -> 47
      91 -> 151
      92 -> 198
      93 -> 177
      94 -> 37
      95 -> 223
      96 -> 215
      97 -> 156
      98 -> 145
      99 -> 53
      100 -> 170
      101 -> 49
      102 -> 164
      103 -> 150
      104 -> 69
      105 -> 64
      106 -> 203
      107 -> 200
      108 -> 144
      109 -> 225
      110 -> 234
      111 -> 162
      112 -> 152
      113 -> 132
      114 -> 249
      115 -> 212
      116 -> 123
      117 -> 2
      118 -> 63
      119 -> 73
      120 -> 109
      121 -> 153
      122 -> 181
      123 -> 133
      124 -> 72
      125 -> 13
      126 -> 159
      127 -> 114
      128 -> 80
      129 -> 107
      130 -> 185
      131 -> 196
      132 -> 18
      133 -> 233
      134 -> 112
      135 -> 24
      136 -> 111
      137 -> 251
      138 -> 195
      139 -> 239
      140 -> 134
      141 -> 85
      142 -> 3
      143 -> 97
      144 -> 167
      145 -> 242
      146 -> 125
      147 -> 32
      148 -> 175
      149 -> 16
      150 -> 116
      151 -> 120
      152 -> 76
      153 -> 78
      154 -> 210
      155 -> 255
      156 -> 140
      157 -> 108
      158 -> 217
      159 -> 248
      160 -> 79
      161 -> 52
      162 -> 20
      163 -> 142
      164 -> 131
      165 -> 89
      166 -> 7
      167 -> 218
      168 -> 158
      169 -> 183
      170 -> 197
      171 -> 115
      172 -> 180
      173 -> 30
      174 -> 19
      175 -> 45
      176 -> 176
      177 -> 211
      178 -> 95
      179 -> 90
      180 -> 15
      181 -> 172
      182 -> 209
      183 -> 202
      184 -> 136
      185 -> 232
      186 -> 243
      187 -> 160
      188 -> 246
      189 -> 241
      190 -> 0
      191 -> 43
      192 -> 228
      193 -> 206
      194 -> 57
      195 -> 38
      196 -> 82
      197 -> 191
      198 -> 190
      199 -> 182
      200 -> 143
      201 -> 154
      202 -> 189
      203 -> 51
      204 -> 174
      205 -> 59
      206 -> 56
      207 -> 166
      208 -> 221
      209 -> 138
      210 -> 113
      211 -> 146
      212 -> 99
      213 -> 70
      214 -> 238
      215 -> 169
      216 -> 208
      217 -> 41
      218 -> 110
      219 -> 34
      220 -> 236
      221 -> 54
      222 -> 126
      223 -> 10
      224 -> 66
      225 -> 96
      226 -> 194
      227 -> 213
      228 -> 216
      229 -> 252
      230 -> 11
      231 -> 42
      232 -> 23
      233 -> 121
      234 -> 12
      235 -> 46
      236 -> 187
      237 -> 67
      238 -> 201
      239 -> 214
      240 -> 94
      241 -> 161
      242 -> 118
      243 -> 104
      244 -> 122
      245 -> 245
      246 -> 231
      247 -> 21
      248 -> 240
      249 -> 165
      250 -> 58
      251 -> 137
      252 -> 26
      253 -> 65
      254 -> 130
      else -> 254
    }
  }

}
