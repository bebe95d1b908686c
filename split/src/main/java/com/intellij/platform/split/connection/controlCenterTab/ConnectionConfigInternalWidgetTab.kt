/*
 * Builds the control-center tab that turns a connection configuration model into a reactive UI,
 * and adds a cached string table that the tab's labels and keys come from. getControl first gets
 * the model from the subclass for the given lifetime, starts the model's proxy-state subscription
 * and wire stats updater, and stores the model. It then lays out an enable toggle with a reset
 * link, a disabled notice, and a connection section with ping, connection-state and configuration
 * panels. Text boxes and combo boxes write user edits straight back into the model's properties.
 * Model properties drive visibility and the reset link, and each collapsible panel's expand state
 * is copied into componentState.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigIntProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

/**
 * Subclasses supply the model and the two drop actions. Every private builder reads the model
 * through getModel(), so they only work inside getControl, after the model has been stored.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {
  /**
   * Set by getControl for the lifetime it is given and set back to null when that lifetime ends.
   * It holds one model at a time, so the tab serves a single control at once.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null

  /**
   * Four property names of componentState that requireReset leaves out when it compares the state
   * with its defaults. They are resolved through decryptString when the instance is created.
   */
  private val propertiesExpandState: Array<String> = arrayOf(
    decryptString(-225571470 - -25897, 225571470 - 9440, 76325638253966L.toInt()),
    decryptString(-225571470 - -25896, 225571470 - 1990, 76325638253966L.toInt()),
    decryptString(-225571470 - -25895, -225571470 - -9827, 76325638253966L.toInt()),
    decryptString(-225571470 - -25894, 225571470 - 10721, 76325638253966L.toInt()),
  )

  override fun isAvailable(project: Project): Boolean {
    return service<ConnectionConfigurationWidgetService>().isAvailable
  }

  /**
   * Called once per getControl call. The returned model is kept in _model until the lifetime ends.
   */
  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel
  /**
   * Runs when the button in the transport row is clicked, with the project passed to getControl.
   */
  abstract fun dropTransport(project: Project)
  abstract fun dropWire(project: Project)

  /**
   * Throws IllegalStateException through error() while no model is stored, that is, before
   * getControl or after its lifetime has ended.
   */
  protected fun getModel(): ConnectionConfigInternalWidgetModel {
    return _model ?: error(decryptString(-76282740 - 4157, -76282740 - 24758, 121255440395090L.toInt()))
  }

  override fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // This must run before the panels are built, because every builder below calls getModel(). The
    // closing action clears _model so that a stale model is never used once the lifetime has
    // ended.
    lifetime.bracketIfAlive({
      getModel(lifetime, project).also {
        it.subscribeOnProxyState(lifetime)
        it.startWireStatsUpdater(lifetime)
        _model = it
      }
    }, {
      _model = null
    })

    return scrollablePanel(scrollBarPolicy = BeScrollbarPolicy.VERTICAL) {
      val enableTogglePanel = verticalGrid {
        enableTogglePanel(lifetime)
      }
      val disabledTextPanel = verticalGrid {
        disabledTextPanel()
      }
      val connectionPanel = verticalGrid {
        pingPanel(lifetime)
        connectionStatePanel(lifetime, project)
        connectionConfigPanel(lifetime)
        addAdditionalPanels(this, lifetime, project)
      }
      // A null or false value shows only the disabled notice. Only true shows the connection
      // section. So while the value is null both are hidden except the notice, and the two are
      // never visible together.
      getModel().enabledProperty.advise(lifetime) { enabled ->
        disabledTextPanel.setVisibility(enabled == null || enabled == false)
        connectionPanel.setVisibility(enabled == true)
      }
      // The three rows always exist. Only their visibility changes, so nothing is rebuilt when the
      // toggle flips.
      verticalGrid {
        row { enableTogglePanel }
        row { disabledTextPanel }
        row { connectionPanel }
      }.withMargin(15, 20, 20, 20)
    }
  }

  /**
   * Hook for extra rows. It is called last inside the connection grid, so anything added appears
   * under the configuration panel and is hidden along with it when the toggle is off.
   */
  open fun addAdditionalPanels(
    grid: VerticalGridBuilder,
    lifetime: Lifetime,
    project: Project,
  ) {}

  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) {
      row {
          verticalGrid(decryptString(620616450 - 5209, 620616450 - 14534, 70601293011365L.toInt())) {
              // The checkbox and the reset link share one row, with the link in a second cell to
              // the right of the checkbox.
              newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
                  checkbox(PlatformSplitBundle.message(decryptString(783405390 + 2391, -783405390 - 9602, 53511780926890L.toInt())), getModel().enabledProperty, lifetime)
              }
              existingRowChild(BeSizingType.Fit) {
                  createResetButton(lifetime)
              }
          }
      }
  }

  /**
   * Returns true only while the widget service reports that it is enabled and at least one stored
   * property that is not an expand flag differs from its default.
   */
  private fun requireReset(): Boolean {
    // The panel expand flags are excluded when comparing the state with its defaults
    return service<ConnectionConfigurationWidgetService>().isEnabled &&
           !getModel().componentState.isEqualToDefault { property -> propertiesExpandState.none { it == property.name } }
  }

  /**
   * With the default filter every stored property is checked. If the filter excludes all of them,
   * all() over the empty list returns true, so the state counts as default.
   */
  private fun BaseState.isEqualToDefault(
    filter: (StoredProperty<Any>) -> Boolean = { true },
  ): Boolean {
    val properties = this.__getProperties().filter { filter(it) }
    return properties.all { it.isEqualToDefault() }
  }

  private fun VerticalGridBuilder.disabledTextPanel() {
    row {
      label(PlatformSplitBundle.message(decryptString(-676190130 - 4399, -676190130 - -14924, 23565809371159L.toInt()))).withMargin(left = DISABLED_LABEL_MARGIN_LEFT)
    }
  }

  /**
   * Clicking the link calls resetConfiguration on the model. The subscriptions below recompute its
   * visibility on each relevant change.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    val resetLink = link(PlatformSplitBundle.message(decryptString(934398030 + 32380, -934398030 - 18191, 33119427238350L.toInt())), lifetime) {
      getModel().resetConfiguration()
    }

    // On an enabled change the link also needs enabled == true. The other subscriptions below use
    // only requireReset and do not check enabled.
    getModel().enabledProperty.advise(lifetime) { enabled ->
      resetLink.setVisibility(enabled == true && requireReset())
    }
    // Blank delay text, which createPingRow produces for non-numeric values, forces the link to
    // show whatever requireReset says.
    getModel().delayPingDirectProperty.subscribeOnChange(lifetime) {
      resetLink.setVisibility(it.value.isEmpty() || requireReset())
    }
    getModel().delayPingUiProperty.subscribeOnChange(lifetime) {
      resetLink.setVisibility(it.value.isEmpty() || requireReset())
    }
    // One subscription per configuration property, so editing any field re-evaluates whether the
    // state still differs from the defaults.
    getModel().connectionConfigProperties.forEach { configProperty ->
      configProperty.subscribeOnChange(lifetime) {
        resetLink.setVisibility(requireReset())
      }
    }

    // Sets the starting visibility, because the subscriptions above only fire on later changes.
    resetLink.setVisibility(requireReset())

    return resetLink
  }

  /**
   * The panel opens with the stored pingPanelExpanded flag. The row lambda returns the panel as
   * the row's content.
   */
  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) {
    row {
        val pingPanel = verticalGrid(decryptString(751424310 - 22003, 751424310 - (-14820).toChar().code, 74471189324406L.toInt())) {
            createPingRow(lifetime, PingKind.DIRECT)
            createPingRow(lifetime, PingKind.UI)
        }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(751424310 - 22004, 751424310 - (-20471).toChar().code, 74471189324406L.toInt())), getModel().componentState.pingPanelExpanded)

        // Copies each expand or collapse into componentState, so the panel keeps its state across
        // controls. requireReset ignores this change.
        pingPanel.isExpanded.advise(lifetime) { getModel().componentState.pingPanelExpanded = it }
        pingPanel
    }
  }

  /**
   * Fills one ping row: description, live value, a label, a delay text box and a unit combo box.
   * The kind chooses which pair of model properties the row binds to, for example UI uses
   * pingUiProperty and delayPingUiProperty.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val valueProperty = when (kind) {
      PingKind.DIRECT -> getModel().pingsDirectProperty
      PingKind.UI -> getModel().pingUiProperty
    }
    val delayPingProperty = when (kind) {
      PingKind.DIRECT -> getModel().delayPingDirectProperty
      PingKind.UI -> getModel().delayPingUiProperty
    }
    // Text that does not parse as a Long, such as "abc", is cleared before binding, so the box
    // starts empty. Validation then flags it and the reset link shows.
    if (delayPingProperty.value.value.toLongOrNull() == null) {
      delayPingProperty.value.set("")
    }
    newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(kind.description).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fit) {
      label(valueProperty, lifetime)
        .withCustomTextStyle(BeFontStyle.MONOSPACE)
        .withMinSize(width = 50)
        .withMargin(left = SUB_ITEM_MARGIN_LEFT)
    }
    existingRowChild(BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(77331300 + 20621, 77331300 + 13876, 93527285175494L.toInt()))).withMargin(left = 25)
    }
    existingRowChild(BeSizingType.Fit) {
      // Edits go straight into the delay property. Validation only marks bad input and does not
      // stop it from being stored.
      textBox(delayPingProperty.value, lifetime)
        .withValidationRule(lifetime) {
          intValueTextBoxValidationRule(it)
        }.withMargin(left = 5)
    }
    existingRowChild(BeSizingType.Fit) {
      durationUnitComboBox(lifetime, delayPingProperty)
    }
  }

  /**
   * Built the same way as pingPanel: the expand state comes from connectionStatePanelExpanded and
   * is written back to it.
   */
  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
        val connectionStatePanel = verticalGrid(decryptString(779997570 - (-20015).toChar().code, 779997570 - (-25247).toChar().code, 62703007514759L.toInt())) {
            transportPanel(lifetime, project)
            wirePanel(lifetime, project)
        }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(779997570 - (-20020).toChar().code, 779997570 - (-27015).toChar().code, 62703007514759L.toInt())), getModel().componentState.connectionStatePanelExpanded)

        connectionStatePanel.isExpanded.advise(lifetime) { getModel().componentState.connectionStatePanelExpanded = it }
        connectionStatePanel
    }
  }

  /**
   * The speed label uses Fill sizing, so it takes up the spare width and keeps the drop button at
   * the right edge.
   */
  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(-331869240 + -(-25648).toChar().code, -331869240 + -(-17856).toChar().code, 49177043609800L.toInt()))).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fill) {
      label(getModel().transportSpeedStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit) {
      // Hands the action to the subclass through dropTransport. Nothing in this class updates the
      // UI afterwards, so any change has to come back through the model's properties.
      button(PlatformSplitBundle.message(decryptString(-429385320 - -20607, 429385320 + 4149, 56701728863524L.toInt())), lifetime) { dropTransport(project) }.withMargin(left = 20)
    }
  }

  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(639621600 + (-18659).toChar().code, 639621600 + (-758).toChar().code, 21763238973391L.toInt()))).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fit) {
      label(getModel().wireConnectionStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild(BeSizingType.Fit) {
      button(PlatformSplitBundle.message(decryptString(-969131580 - -12236, -969131580 - 5830, 71643380332205L.toInt())), lifetime) {
        dropWire(project)
      }.withMargin(left = 20)
    }
  }

  /**
   * The VerticalGridBuilder overload wraps the configuration rows in a collapsible panel. The
   * SpanGridBuilder overload with the same name adds the rows themselves, and the receiver type
   * decides which one is called.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    row {
        val connectionConfigPanel = verticalGrid(decryptString(-1498392240 - -12514, -1498392240 - -15994, 96227243906318L.toInt())) {
            connectionControlPanel(lifetime)
        }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(-1498392240 - -12513, -1498392240 - -(-23511).toChar().code, 96227243906318L.toInt())), getModel().componentState.connectionConfigPanelExpanded)

        connectionConfigPanel.isExpanded.advise(lifetime) {
            getModel().componentState.connectionConfigPanelExpanded = it
        }
        connectionConfigPanel
    }
  }

  /**
   * Only calls the SpanGridBuilder overload of connectionConfigPanel.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) {
    connectionConfigPanel(lifetime)
  }

  /**
   * Adds one row per entry, in the model's list order. Adding or removing entries later does not
   * change the rows, because the list is read only once here.
   */
  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    getModel().connectionConfigProperties.forEach { property ->
      addConnectionConfigProperty(lifetime, property)
    }
  }

  /**
   * Each row holds a name label, a value text box and a third cell whose kind depends on the
   * property's type.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime, property: ConnectionConfigProperty<*>) {
    newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(property.name).withSubItemMargin()
    }
    // Same rule as for ping delays: text that is not a Long is cleared before the text box binds
    // to it.
    if (property.value.value.toLongOrNull() == null) {
      property.value.set("")
    }
    existingRowChild(BeSizingType.Fit) {
      textBox(property.value, lifetime).withValidationRule(lifetime) {
        intValueTextBoxValidationRule(it)
      }.withMargin(left = 10)
    }
    // A duration property gets a unit combo box and an int property gets a fixed suffix label. Any
    // other ConnectionConfigProperty subtype makes error() throw while the panel is being built.
    val control = when (property) {
      is ConnectionConfigDurationProperty -> durationUnitComboBox(lifetime, property)
      is ConnectionConfigIntProperty -> label(Property(property.suffix), lifetime)
      else -> error(decryptString(-476046240 - 23083, -476046240 - 17366, 124209978121522L.toInt()))
    }
    existingRowChild(BeSizingType.Fit) {
      control.withMargin(left = 5)
    }
  }

  /**
   * Parses with toIntOrNull, while the preset checks use toLongOrNull. So a value such as
   * 3000000000 is kept at bind time but then fails here as not being an Int.
   */
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val value = valueString.toIntOrNull()
    return when {
      // Covers empty and non-numeric text, for example "" or "5s".
      value == null -> ValidationCheckResult(decryptString(-725603520 - -(-18223).toChar().code, 725603520 - 29412, 2739463568151L.toInt()))
      // Negative values fail, for example "-3". "0" and "12" pass.
      value < 0 -> ValidationCheckResult(decryptString(-725603520 - -(-18218).toChar().code, 725603520 - (-23017).toChar().code, 2739463568151L.toInt()))
      else -> ValidationCheckResult(state = ValidationStates.validationPassed)
    }
  }

  /**
   * Bound to property.unit, with choices from durationUnitValues, each shown through shorten().
   * The width is capped at 150.
   */
  private fun durationUnitComboBox(
    lifetime: Lifetime,
    property: ConnectionConfigDurationProperty,
  ) = combobox(
    property.unit,
    lifetime,
    ConnectionConfigInternalWidgetModel.durationUnitValues,
  ) {
    label(it.shorten())
  }.withMargin(left = 5).withMaxSize(150)

  protected fun BeControl.withSubItemMargin(): BeControl {
    return withMargin(left = SUB_ITEM_MARGIN_LEFT)
  }

  /**
   * Only MILLISECONDS gets its own label. Every other unit shows its enum name, for example
   * SECONDS.
   */
  @NlsSafe
  private fun DurationUnit.shorten(): String {
    return when (this) {
      DurationUnit.MILLISECONDS -> decryptString(176944500 - 30998, -176944500 - -(-32122).toChar().code, 35369232573277L.toInt())
      else -> this.name
    }
  }

  companion object {
    /**
     * Shared by sub-item labels and the live ping value, so labels and values start from the same
     * left offset.
     */
    private const val SUB_ITEM_MARGIN_LEFT = 20
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    /**
     * encryptedStrings and decryptedStrings both hold 44 slots, so every slot number that
     * decryptString computes must be below 44.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Splits the packed string data into length-prefixed segments and unmasks each one
    init {
      val strings = arrayOfNulls<String>(44)
      var count = 0
      var chunk = ""
      var chunkLength = chunk.length
      var segmentLength = 0x11
      var position = -1
      var lastChunk = false
      while (true) {
        position++
        val chars = chunk.substring(position, position + segmentLength).toCharArray()
        for (i in chars.indices) {
          val mask = when (i % 7) {
            0 -> 76
            1 -> 127
            2 -> 74
            3 -> 85
            4 -> 65
            5 -> 88
            else -> 59
          }
          chars[i] = (chars[i].code xor (45 xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < chunkLength) {
          segmentLength = chunk[position].code
          continue
        }
        if (lastChunk) break
        chunk = ""
        chunkLength = chunk.length
        segmentLength = 'I'.code
        position = -1
        lastChunk = true
      }
      // decryptedStrings starts with every slot null and is filled lazily by decryptString.
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(44)
    }

    // Decodes a string table entry on first use and caches the result
    @JvmStatic
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot number is taken from index, key and a constant, then cut down to 16 bits. So the
      // caller's index and key together pick the entry, and seed only affects how it is decoded.
      val slot = (index xor key xor 0x5f15) and 0xffff
      // Each slot is decoded at most once. Later calls return the interned cached value.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // Only the low 8 bits of the entry's first char choose the shift. Cases 0 to 254 are
        // listed, so the else value is used only for 255.
        val shift = when (chars[0].code and 0xff) {
          0 -> 20
          1 -> 34
          2 -> 211
          3 -> 24
          4 -> 234
          5 -> 182
          6 -> 89
          7 -> 218
          8 -> 145
          9 -> 171
          10 -> 193
          11 -> 161
          12 -> 215
          13 -> 157
          14 -> 33
          15 -> 252
          16 -> 163
          17 -> 2
          18 -> 84
          19 -> 247
          20 -> 61
          21 -> 103
          22 -> 209
          23 -> 203
          24 -> 21
          25 -> 94
          26 -> 100
          27 -> 114
          28 -> 137
          29 -> 227
          30 -> 39
          31 -> 168
          32 -> 88
          33 -> 4
          34 -> 17
          35 -> 198
          36 -> 93
          37 -> 27
          38 -> 25
          39 -> 180
          40 -> 244
          41 -> 105
          42 -> 22
          43 -> 91
          44 -> 154
          45 -> 239
          46 -> 159
          47 -> 184
          48 -> 109
          49 -> 235
          50 -> 48
          51 -> 11
          52 -> 78
          53 -> 212
          54 -> 23
          55 -> 190
          56 -> 116
          57 -> 241
          58 -> 115
          59 -> 144
          60 -> 196
          61 -> 121
          62 -> 175
          63 -> 63
          64 -> 229
          65 -> 117
          66 -> 127
          67 -> 222
          68 -> 146
          69 -> 179
          70 -> 53
          71 -> 90
          72 -> 8
          73 -> 207
          74 -> 185
          75 -> 10
          76 -> 81
          77 -> 176
          78 -> 46
          79 -> 205
          80 -> 153
          81 -> 42
          82 -> 108
          83 -> 101
          84 -> 248
          85 -> 55
          86 -> 1
          87 -> 240
          88 -> 28
          89 -> 41
          90 -> 170
          91 -> 245
          92 -> 64
          93 -> 31
          94 -> 62
          95 -> 225
          96 -> 98
          97 -> 110
          98 -> 119
          99 -> 223
          100 -> 66
          101 -> 131
          102 -> 142
          103 -> 5
          104 -> 14
          105 -> 206
          106 -> 181
          107 -> 35
          108 -> 219
          109 -> 224
          110 -> 43
          111 -> 200
          112 -> 132
          113 -> 122
          114 -> 220
          115 -> 13
          116 -> 126
          117 -> 133
          118 -> 183
          119 -> 165
          120 -> 134
          121 -> 254
          122 -> 156
          123 -> 59
          124 -> 12
          125 -> 86
          126 -> 172
          127 -> 72
          128 -> 65
          129 -> 67
          130 -> 236
          131 -> 6
          132 -> 111
          133 -> 83
          134 -> 85
          135 -> 166
          136 -> 112
          137 -> 36
          138 -> 87
          139 -> 217
          140 -> 51
          141 -> 19
          142 -> 160
          143 -> 147
          144 -> 38
          145 -> 155
          146 -> 106
          147 -> 174
          148 -> 118
          149 -> 158
          150 -> 149
          151 -> 128
          152 -> 16
          153 -> 107
          154 -> 0
          155 -> 150
          156 -> 79
          157 -> 75
          158 -> 188
          159 -> 123
          160 -> 37
          161 -> 238
          162 -> 216
          163 -> 68
          164 -> 139
          165 -> 226
          166 -> 242
          167 -> 221
          168 -> 162
          169 -> 18
          170 -> 195
          171 -> 92
          172 -> 73
          173 -> 164
          174 -> 151
          175 -> 194
          176 -> 249
          177 -> 69
          178 -> 199
          179 -> 47
          180 -> 76
          181 -> 71
          182 -> 120
          183 -> 26
          184 -> 113
          185 -> 136
          186 -> 77
          187 -> 32
          188 -> 96
          189 -> 214
          190 -> 169
          191 -> 231
          192 -> 202
          193 -> 135
          194 -> 246
          195 -> 15
          196 -> 57
          197 -> 52
          198 -> 173
          199 -> 40
          200 -> 7
          201 -> 60
          202 -> 140
          203 -> 104
          204 -> 167
          205 -> 191
          206 -> 82
          207 -> 58
          208 -> 177
          209 -> 178
          210 -> 70
          211 -> 54
          212 -> 74
          213 -> 45
          214 -> 251
          215 -> 230
          216 -> 44
          217 -> 9
          218 -> 124
          219 -> 253
          220 -> 208
          221 -> 243
          222 -> 102
          223 -> 138
          224 -> 213
          225 -> 30
          226 -> 255
          227 -> 197
          228 -> 186
          229 -> 141
          230 -> 129
          231 -> 250
          232 -> 143
          233 -> 125
          234 -> 3
          235 -> 80
          236 -> 130
          237 -> 233
          238 -> 192
          239 -> 210
          240 -> 201
          241 -> 232
          242 -> 204
          243 -> 97
          244 -> 189
          245 -> 99
          246 -> 152
          247 -> 50
          248 -> 29
          249 -> 228
          250 -> 187
          251 -> 148
          252 -> 49
          253 -> 237
          254 -> 56
          else -> 95
        }
        // Two starting keys come from seed xor key: the low byte for even positions and the next
        // byte for odd positions.
        val mixed = seed xor key
        // The shift is subtracted with a wrap into 0..255. For example, a low byte of 10 with a
        // shift of 30 gives -20 + 256 = 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys, so each half of the string is decoded
        // as its own chain.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 bits within 8 bits, then mixed with the char just
            // decoded. Each char therefore depends on all earlier chars at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning makes repeated lookups of the same slot return one shared String instance.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
