/*
 * Builds and paints an overlay over a window that marks which parts belong to backend controls and
 * which belong to Lux controls. handleComponent takes each component together with its ancestor
 * chain. It grows or cuts two Area fields and a path of outlines. List, tree and table contents
 * are reached through their cell renderers via handleRenderersIfNeeded and handleRenderer. All
 * rectangles are converted into drawComponent coordinates. paint then fills the Lux area, fills
 * the backend area and strokes the outlines, in that order. Registry keys and the client property
 * key come from strings decoded by the companion object.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Accumulates the areas of backend controls and Lux controls and paints them on `g`.
 */
private class AreaPainter(val drawComponent: Component, val g: Graphics2D) {
  /**
   * Union of backend control rectangles in drawComponent coordinates, with holes where a Lux
   * control or plain component sits inside a Lux control. paint fills it after the Lux area, so it
   * lies on top.
   */
  private val beControlShape = Area()
  /**
   * Union of Lux control rectangles, minus backend controls and plain components found directly
   * inside a Lux control.
   */
  private val luxControlShape = Area()
  /**
   * Rectangles of Lux controls whose nearest enclosing control is a backend control. The same
   * rectangles are cut out of beControlShape, and paint strokes them here with an opaque color.
   */
  private val beControlLine = GeneralPath()

  /**
   * Handles the area of the given `component`.
   * If it's a backend control, adds its area to `beControlShape` and cuts it out of `luxControlShape`
   * when the nearest enclosing control is a Lux control.
   * If it's a Lux control, adds its area to `luxControlShape`; when the nearest enclosing control is a backend control,
   * outlines the area and cuts it out of `beControlShape`.
   * Nothing is done when the component is nested in a control of its own kind.
   *
   * Any other component inside a Lux control is cut out of both areas.
   * A component outside of any control has its renderers handled (if needed).
   */
  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // skip(1) drops the first element of parents, so the chain is expected to start with the
    // component itself. find stops at the nearest ancestor that is a control and yields null when
    // there is none.
    val enclosingControl = parents.skip(1).find {
      isLuxControl(it) || isBeControl(it)
    }
    val componentIsBe = isBeControl(component)
    val componentIsLux = isLuxControl(component)
    // Both checks are false for null, so a component with no enclosing control takes neither
    // parent branch.
    val parentIsBe = isBeControl(enclosingControl)
    val parentIsLux = isLuxControl(enclosingControl)

    // Example: a Lux panel inside another Lux panel returns here and leaves every shape unchanged,
    // while a Lux panel inside a backend control goes on to the second branch.
    if (componentIsBe && parentIsBe || componentIsLux && parentIsLux) {
      return
    }

    if (componentIsBe) {
      // The component's visible rect is converted into drawComponent coordinates, so all three
      // shapes share one coordinate space.
      val visibleRect = visibleBounds(component, drawComponent)
      beControlShape.add(Area(visibleRect))
      if (parentIsLux) {
        // The subtraction keeps a backend control inside a Lux one out of the Lux layer, so it
        // shows in the backend color only.
        luxControlShape.subtract(Area(visibleRect))
      }
    }
    else if (componentIsLux) {
      val visibleRect = visibleBounds(component, drawComponent)
      luxControlShape.add(Area(visibleRect))
      if (parentIsBe) {
        // append with connect set to false starts a separate subpath, so each outline stays its
        // own closed rectangle.
        beControlLine.append(visibleRect, false)
        beControlShape.subtract(Area(visibleRect))
      }
    }
    else if (parentIsLux) {
      val visibleRect = visibleBounds(component, drawComponent)
      luxControlShape.subtract(Area(visibleRect))
      beControlShape.subtract(Area(visibleRect))
    }
    else if (!parentIsBe) {
      handleRenderersIfNeeded(component)
    }
  }

  /**
   * Handles the renderers of the given `component` iff the component is one of the `JTree`, `JTable`, or `JList` classes,
   * so that it's possible to use their renderers to precisely calculate the component's areas.
   *
   * Without precise highlighting only the first row is handled.
   */
  fun handleRenderersIfNeeded(component: JComponent) {
    // Reads the registry flag that chooses between scanning every row and scanning only the first
    // one.
    val preciseHighlighting = Registry.get(decodeString(-1886228370 - -25061, -1886228370 - -(-31335).toChar().code,
                                                        107779795535376L.toInt())).asBoolean()
    if (component is JTree) {
      for (i in 0 until component.rowCount) {
        val treePath = component.getPathForRow(i)
        val nodeValue = treePath.lastPathComponent
        // The renderer is configured for row i as unselected, collapsed, a leaf and without focus.
        // It then gets the row bounds in tree coordinates, which handleRenderer adds to its
        // rectangles.
        val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(
          component,
          nodeValue,
          false, false, true, i, false)
        rendererComponent.bounds = component.getRowBounds(i)
        handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
        if (!preciseHighlighting) {
          break
        }
      }
    }
    else if (component is JTable) {
      // Every cell of a row is scanned. Without precise highlighting, the break comes after the
      // column loop, so all columns of the first row are still visited.
      val rows = component.rowCount
      for (r in 0 until rows) {
        val cols = component.columnCount
        for (c in 0 until cols) {
          val nodeValue = component.getValueAt(r, c)
          val rendererComponent = component.getCellRenderer(r, c).getTableCellRendererComponent(component, nodeValue, false, false, r, c)
          // includeSpacing set to false gives the cell rectangle without the gaps between cells.
          rendererComponent.bounds = component.getCellRect(r, c, false)
          handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
        }

        if (!preciseHighlighting) {
          break
        }
      }
    }
    else if (component is JList<*>) {
      for (i in 0 until component.model.size) {
        val nodeValue = component.model.getElementAt(i)
        // The renderer is cast to accept Any? because the list's element type is unknown here.
        @Suppress("UNCHECKED_CAST")
        val rendererComponent = (component.cellRenderer as ListCellRenderer<Any?>).getListCellRendererComponent(component, nodeValue, i, false, false)
        // getCellBounds(i, i) is the rectangle of the single item i in list coordinates.
        rendererComponent.bounds = component.getCellBounds(i, i)
        handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
        if (!preciseHighlighting) {
          break
        }
      }
    }
  }

  /**
   * Processes the `rendererComponent` that renders the `nodeValue` data of the given `component`.
   *
   * With precise highlighting, unless the nodeValue is a BackendControl,
   * adds the visible area of every backend control (to `beControlShape`) and Lux control (to `luxControlShape`)
   * nested in the renderer.
   *
   * Otherwise adds the visible area of the `component` to `beControlShape` if the first control in the renderer
   * is a backend control or the nodeValue is a BackendControl, or to `luxControlShape` if that control is a Lux control.
   */
  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    // Pre-order traversal puts ancestors before their children, so realControls.first() in the
    // else branch is the first control met from the renderer root down.
    val descendants = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal().filter(Component::isVisible)
    val realControls = descendants.filter {
      isLuxControl(it) || isBeControl(it)
    }
    // BeControl node values skip precise mode and are marked as a whole by the else branch.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      // The renderer has only just been given its bounds, so its children are laid out before
      // their bounds are read.
      UIUtil.layoutRecursively(rendererComponent)
      // An empty intersection with the component's visible rect means this renderer lies outside
      // the visible part, and it adds nothing.
      val rendererRectsInComponentCoordinates = rendererComponent.bounds.intersection(component.visibleRect)

      if (rendererRectsInComponentCoordinates.isEmpty) {
        return
      }
      for (descendant in realControls) {
        val shape = if (isBeControl(descendant)) beControlShape else if (isLuxControl(descendant)) luxControlShape else continue
        // Example: a control at (4, 2, 10, 8) in a renderer placed at (0, 40) with width 100 and
        // height at least 10 is clipped unchanged. It is shifted to (4, 42, 10, 8) and then
        // converted into drawComponent coordinates. A control lying wholly outside the renderer is
        // skipped.
        val rect = SwingUtilities.convertRectangle(descendant, descendant.bounds, rendererComponent)
          .intersection(Rectangle(0, 0, rendererComponent.getWidth(), rendererComponent.getHeight()))
          .takeIf { !it.isEmpty }
          ?.let {
            // The renderer's bounds were set in component coordinates, so adding its origin moves
            // the rectangle from renderer space into component space.
            it.x += rendererComponent.x
            it.y += rendererComponent.y
            SwingUtilities.convertRectangle(component, it, drawComponent)
          } ?: continue
        shape.add(Area(rect))
      }
    }
    else {
      // Coarse mode colors the whole visible list, tree or table. The kind of the first control in
      // the scanned row's renderer decides the color, and a BeControl value forces the backend
      // color.
      val visibleBounds = visibleBounds(component, drawComponent)
      val firstRealControl = realControls.first()
      if (isBeControl(firstRealControl) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(visibleBounds))
      }
      else if (isLuxControl(firstRealControl)) {
        luxControlShape.add(Area(visibleBounds))
      }
    }
  }

  private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle =
    SwingUtilities.convertRectangle(component, component.visibleRect, drawComponent)

  /**
   * Paints on `g` all areas accumulated so far.
   */
  fun paint() {
    // Each color comes from a pair of registry entries: one holds the color and one the alpha that
    // replaces its own.
    val areaColor = getColor(
      Registry.get(decodeString(1809945630 + 22747, 1809945630 + 22145, 71234517629111L.toInt())),
      Registry.get(decodeString(1809945630 + 22748, -1809945630 - 12969, 71234517629111L.toInt()))
    )

    val borderColor = getColor(
      Registry.get(decodeString(1809945630 + 22749, 1809945630 + 25548, 71234517629111L.toInt())),
      Registry.get(decodeString(1809945630 + 22750, -1809945630 - 1942, 71234517629111L.toInt()))
    )

    // The Lux area is filled first, so where the areas overlap the backend color is painted on
    // top.
    if (!luxControlShape.isEmpty) {
      g.color = areaColor
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.color = borderColor
      g.fill(beControlShape)
    }

    // The outlines use the backend color with full alpha, so they stay visible over the
    // translucent fills.
    g.color = UIUtil.toAlpha(borderColor, 255)
    g.draw(beControlLine)
  }


  /**
   * A backend control is any JComponent with a non-null client property under the decoded key, or
   * any BeControlsAccessibleJPanel. null matches neither.
   */
  private fun isBeControl(component: Component?) =
    component is JComponent && (component.getClientProperty(decodeString(211284840 - (-18699).toChar().code,
                                                                         211284840 - (-22857).toChar().code,
                                                                         89025870866489L.toInt())) != null) ||
    component is BeControlsAccessibleJPanel

  private fun isLuxControl(component: Component?) = component is LuxFrontendPanel

  /**
   * Tests a renderer's data value rather than a component.
   */
  private fun isBeControlData(data: Any?) = data is BeControl

  private fun getColor(color : RegistryValue, alpha : RegistryValue) : Color {
    // asColor falls back to JBColor.MAGENTA when the registry value gives no color.
    val colorFromRegistry = color.asColor(JBColor.MAGENTA)!!
    val colorWithAlpha = UIUtil.toAlpha(colorFromRegistry, alpha.asInteger())
    return colorWithAlpha
  }

  companion object {
    // The strings of this class are stored encoded and decoded on first use.
    private val encodedStrings = arrayOfNulls<String>(15)
    /**
     * Cache of decoded results, so each slot is decoded at most once per class load.
     */
    private val decodedStrings = arrayOfNulls<String>(15)

    init {
      val count = unpackStrings("", 13, 23, 0)
      // The second call starts at the index returned by the first, so both blobs fill consecutive
      // slots.
      unpackStrings("", 17, 34, count)
    }

    /**
     * Splits `blob` into chunks, each prefixed by its length, unmasks them with `key`
     * and stores them from `start` on. Returns the index after the last stored chunk.
     */
    private fun unpackStrings(blob: String, firstChunkLength: Int, key: Int, start: Int): Int {
      var index = start
      var chunkLength = firstChunkLength
      // offset starts at -1 because every pass first steps over one char. On the first pass that
      // lands on index 0, since the first chunk has no length char and its length is passed in. On
      // later passes it steps past the length char.
      var offset = -1
      while (true) {
        offset++
        val chars = blob.substring(offset, offset + chunkLength).toCharArray()
        var position = 0
        do {
          // Each char is XORed with key and with a mask chosen by position modulo 7, so the mask
          // repeats every seven chars.
          chars[position] = (chars[position].code xor (key xor chunkMask(position % 7))).toChar()
          position++
        }
        while (position < chars.size)
        encodedStrings[index++] = String(chars).intern()
        offset += chunkLength
        if (offset >= blob.length) {
          return index
        }
        // The char after a chunk holds the next chunk's length as its code.
        chunkLength = blob[offset].code
      }
    }

    /**
     * position % 7 never exceeds 6, so only position 6 reaches the else branch.
     */
    private fun chunkMask(position: Int): Int = when (position) {
      0 -> 54
      1 -> 84
      2 -> 16
      3 -> 118
      4 -> 104
      5 -> 59
      else -> 116
    }

    private fun decodeString(slot: Int, seed: Int, key: Int): String {
      // The slot, the key and a fixed constant are XORed, and the low 16 bits give the table
      // index.
      val index = (slot xor key xor 0xffff9447.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first char is mapped through substitution to a shift, which is
        // subtracted from both starting keys.
        val shift = substitution(chars[0].code and 0xff)
        val mixed = seed xor key
        // Even positions start from the low byte of seed XOR key, and odd positions start from the
        // next byte. Each is wrapped back into 0 to 255 after the shift.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // The key is rotated right by 3 within a byte and mixed with the decoded char. Each
            // char therefore affects the key for the next char of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * Byte table used only for the starting shift. Inputs 0 to 254 have their own entries, and any
     * other input takes the else value.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 73
      1 -> 174
      2 -> 152
      3 -> 185
      4 -> 160
      5 -> 149
      6 -> 253
      7 -> 92
      8 -> 217
      9 -> 168
      10 -> 26
      11 -> 80
      12 -> 229
      13 -> 21
      14 -> 238
      15 -> 179
      16 -> 66
      17 -> 109
      18 -> 125
      19 -> 141
      20 -> 87
      21 -> 214
      22 -> 59
      23 -> 193
      24 -> 24
      25 -> 218
      26 -> 240
      27 -> 200
      28 -> 231
      29 -> 20
      30 -> 137
      31 -> 18
      32 -> 163
      33 -> 194
      34 -> 14
      35 -> 223
      36 -> 133
      37 -> 93
      38 -> 167
      39 -> 202
      40 -> 84
      41 -> 28
      42 -> 71
      43 -> 252
      44 -> 40
      45 -> 158
      46 -> 177
      47 -> 118
      48 -> 23
      49 -> 48
      50 -> 187
      51 -> 151
      52 -> 29
      53 -> 251
      54 -> 116
      55 -> 110
      56 -> 96
      57 -> 90
      58 -> 136
      59 -> 254
      60 -> 244
      61 -> 39
      62 -> 205
      63 -> 241
      64 -> 130
      65 -> 53
      66 -> 208
      67 -> 43
      68 -> 25
      69 -> 145
      70 -> 142
      71 -> 112
      72 -> 250
      73 -> 178
      74 -> 9
      75 -> 3
      76 -> 237
      77 -> 33
      78 -> 173
      79 -> 13
      80 -> 230
      81 -> 222
      82 -> 170
      83 -> 191
      84 -> 140
      85 -> 72
      86 -> 57
      87 -> 103
      88 -> 46
      89 -> 201
      90 -> 219
      91 -> 117
      92 -> 128
      93 -> 1
      94 -> 5
      95 -> 91
      96 -> 49
      97 -> 114
      98 -> 195
      99 -> 176
      100 -> 120
      101 -> 34
      102 -> 157
      103 -> 75
      104 -> 51
      105 -> 236
      106 -> 42
      107 -> 134
      108 -> 6
      109 -> 50
      110 -> 188
      111 -> 132
      112 -> 31
      113 -> 82
      114 -> 88
      115 -> 247
      116 -> 60
      117 -> 192
      118 -> 100
      119 -> 63
      120 -> 54
      121 -> 139
      122 -> 83
      123 -> 248
      124 -> 175
      125 -> 8
      126 -> 56
      127 -> 4
      128 -> 105
      129 -> 197
      130 -> 171
      131 -> 81
      132 -> 209
      133 -> 144
      134 -> 189
      135 -> 127
      136 -> 199
      137 -> 169
      138 -> 156
      139 -> 37
      140 -> 242
      141 -> 159
      142 -> 65
      143 -> 68
      144 -> 255
      145 -> 38
      146 -> 166
      147 -> 15
      148 -> 228
      149 -> 233
      150 -> 181
      151 -> 121
      152 -> 19
      153 -> 113
      154 -> 7
      155 -> 150
      156 -> 172
      157 -> 104
      158 -> 85
      159 -> 249
      160 -> 232
      161 -> 143
      162 -> 226
      163 -> 32
      164 -> 131
      165 -> 203
      166 -> 184
      167 -> 165
      168 -> 211
      169 -> 155
      170 -> 77
      171 -> 58
      172 -> 207
      173 -> 129
      174 -> 180
      175 -> 41
      176 -> 12
      177 -> 30
      178 -> 35
      179 -> 64
      180 -> 148
      181 -> 86
      182 -> 78
      183 -> 147
      184 -> 153
      185 -> 52
      186 -> 55
      187 -> 196
      188 -> 246
      189 -> 95
      190 -> 101
      191 -> 79
      192 -> 215
      193 -> 123
      194 -> 220
      195 -> 234
      196 -> 227
      197 -> 183
      198 -> 69
      199 -> 186
      200 -> 11
      201 -> 70
      202 -> 213
      203 -> 17
      204 -> 243
      205 -> 89
      206 -> 182
      207 -> 99
      208 -> 235
      209 -> 216
      210 -> 45
      211 -> 164
      212 -> 225
      213 -> 76
      214 -> 108
      215 -> 98
      216 -> 115
      217 -> 119
      218 -> 44
      219 -> 36
      220 -> 198
      221 -> 97
      222 -> 162
      223 -> 67
      224 -> 16
      225 -> 126
      226 -> 221
      227 -> 61
      228 -> 245
      229 -> 106
      230 -> 146
      231 -> 10
      232 -> 27
      233 -> 138
      234 -> 111
      235 -> 107
      236 -> 154
      237 -> 102
      238 -> 212
      239 -> 47
      240 -> 206
      241 -> 190
      242 -> 22
      243 -> 204
      244 -> 2
      245 -> 124
      246 -> 239
      247 -> 74
      248 -> 224
      249 -> 161
      250 -> 94
      251 -> 135
      252 -> 122
      253 -> 0
      254 -> 62
      else -> 210
    }
  }
}
