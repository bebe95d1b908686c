/*
 * Captures glyph advance widths for the UI, editor and monospaced fonts at every distinct monitor
 * scale and under each relevant pair of anti-aliasing and fractional-metrics hints, and publishes
 * them to a RemoteControlSession. initialize wires display, look-and-feel, color-scheme and two
 * registry listeners that all lead to updateFontMetrics. When a registry flag is on, that method
 * sends the full property set built by getTextRenderingProperties, captureMetricsForScales and
 * captureMetrics, and resets sentMetricsKeys to the keys it sent. onMisSizedTextRendering collects
 * keys for fonts seen at draw time into scheduledMetricsKeys, and one queued task then sends only
 * keys absent from sentMetricsKeys. Font names, UIManager keys, registry keys and log text all
 * come from decryptString in the companion.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.FontMetricsAccessor
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener

import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform

import javax.swing.SwingUtilities
import javax.swing.UIManager

import kotlin.math.roundToInt

import sun.java2d.SunGraphicsEnvironment

/**
 * Holds two key sets shared by the full send and the on-demand send: sentMetricsKeys stops a key
 * from being reported twice, and scheduledMetricsKeys batches keys until one queued send runs.
 */
internal class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
   /**
    * Supplies the per-context metrics objects and the per-code-point advance widths that
    * captureMetrics reads.
    */
   private val fontMetricsAccessor: FontMetricsAccessor = JBR.getFontMetricsAccessor()
   /**
    * The cast throws ClassCastException if the local graphics environment is a different
    * implementation.
    */
   private val graphicsEnvironment: SunGraphicsEnvironment =
     GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment
   /**
    * Starts empty, so until updateMonitorScales runs, captureMetricsForScales produces no metrics
    * at all.
    */
   private val monitorScales: Property<List<Double>> = Property(
      emptyList()
        )
        /**
         * Keys already delivered, either inside the full properties or by sendMetricsIfNotYet;
         * Set.add returning false is what skips a repeat.
         */
        private val sentMetricsKeys = mutableSetOf<FontMetricsKey>()
/**
 * Keys waiting for the pending invokeLater task; while it is empty no send is queued.
 */
private val scheduledMetricsKeys = mutableSetOf<FontMetricsKey>()

   /**
    * Only the horizontal scale of each screen's default transform counts; for example, screens at
    * 1.0, 2.0 and 1.0 give [1.0, 2.0].
    */
   private fun updateMonitorScales() {
      monitorScales.value = graphicsEnvironment.screenDevices
         .map { it.defaultConfiguration.defaultTransform.scaleX }
         .distinct()
         .sorted()
   }

    // Only font sizes that are normally used are tracked here
    private fun aiPanelDefaultFontSize(baseUiFontSize: Float): Float {
        // Rounds to a whole size; for example, a base of 13 gives 14.3, which rounds to 14.
        return (baseUiFontSize * 1.1f).roundToInt().toFloat()
    }


    /**
     * Six size and style pairs derived from the UI font size; a base of 13 gives 14 plain, 13
     * bold, 13 plain, 12 plain, 11 plain and 9 plain.
     */
    private fun typicallyUsedFontVariants(baseUiFontSize: Float): List<Pair<Float, Int>> {
        return listOf(
            aiPanelDefaultFontSize(baseUiFontSize) to Font.PLAIN,
            baseUiFontSize to Font.BOLD,
            baseUiFontSize to Font.PLAIN,
            baseUiFontSize - 1 to Font.PLAIN,
            baseUiFontSize - 2 to Font.PLAIN,
            baseUiFontSize - 4 to Font.PLAIN,
        )
    }

    /**
     * Builds one FontRenderContext from the transform and the two hints and measures the font
     * under it. The key records the transform's scaleX as the monitor scale and the hints in their
     * converted form, so it matches keys built from Graphics2D state in onMisSizedTextRendering.
     */
    private fun captureMetrics(
        fontType: FontType,
        font: Font,
        fontStyle: Int,
        fontSize: Float,
        transform: AffineTransform,
        antialiasingHint: Any,
        fractionalMetricsHint: Any,
    ): FontMetrics {
        val context = FontRenderContext(transform, antialiasingHint, fractionalMetricsHint)
        val metrics = fontMetricsAccessor.getMetrics(font, context)
        // Holds 128 widths indexed by code point, so index 65 holds the width of 'A'.
        val latinWidths = (0..127).map { c -> fontMetricsAccessor.codePointWidth(metrics, c) }.toFloatArray()

        // Widths of CJK glyphs are pre-computed, with a fallback font for the editor
        val possiblyCjkFont = if (fontType == FontType.Editor) UIUtil.getFontWithFallback(font) else font
        // For non-editor fonts this measures the same font again, so the CJK widths come from the
        // primary font alone.
        val possiblyCjkFontMetrics = fontMetricsAccessor.getMetrics(possiblyCjkFont, context)
        // One Han code point and one Hangul code point are measured, and each single width is
        // reported for its whole script.
        val chineseCharacterWidth = fontMetricsAccessor.codePointWidth(possiblyCjkFontMetrics, 0x4e00)
        val koreanCharacterWidth = fontMetricsAccessor.codePointWidth(possiblyCjkFontMetrics, 0xac00)

        return FontMetrics(
          key = FontMetricsKey(
            fontType = fontType,
            style = fontStyle,
            fontSize = fontSize,
            monitorScale = transform.scaleX.toFloat(),
            antiAliasing = textAntiAliasingHintToLx(antialiasingHint),
            fractionalMetrics = fractionalMetricsEnabled(fractionalMetricsHint)
          ),
          advances = CharacterAdvances(
            latinWidths = latinWidths,
            cjkHanWidth = chineseCharacterWidth,
            cjkHangulWidth = koreanCharacterWidth,
          ),
        )
    }

    /**
     * Reads the UI and editor hint settings once and builds three metric groups. The UI and
     * monospaced groups are built only when their UIManager font's name matches an expected value,
     * and the editor group only when the scheme's font family matches. A group that does not match
     * logs a line and adds an empty list.
     */
    private fun getTextRenderingProperties(): RemoteTextRenderingProperties {
      // toInt keeps only the low 32 bits of the literal; the result is passed to every
      // decryptString call in this method.
      val stringKey = 127290087347272L.toInt()
        // The scope is called with false here and true two lines below; the results feed the UI
        // and editor fields of the result.
        val uiAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(false)
        val uiFractionalMetricsEnabled = AppUIUtil.getAdjustedFractionalMetricsValue()

        val editorAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(true)
        val editorFractionalMetricsEnabled = UISettings.getEditorFractionalMetricsHint()

        // This local snapshot shadows the property, so all three groups are captured against the
        // same scale list even if the property changes meanwhile.
        val monitorScales = monitorScales.value

        // The non-null assertions make a null anti-aliasing key abort the whole method with
        // NullPointerException before any metrics are gathered.
        logger.info(
          decryptString(-141555600 - 58778, -141555600 - 46939, stringKey) + textAntiAliasingHintToLx(uiAntiAliasingHint!!) +
          decryptString(-141555600 - 58783, -141555600 - 44166, stringKey) + fractionalMetricsEnabled(uiFractionalMetricsEnabled) +
          decryptString(-141555600 - 58784, 141555600 + 57361, stringKey) + textAntiAliasingHintToLx(editorAntiAliasingHint!!) +
          decryptString(-141555600 - 58781, 141555600 + 52032, stringKey) + fractionalMetricsEnabled(editorFractionalMetricsEnabled) +
          decryptString(-141555600 - 58782, 141555600 + 54001, stringKey) + monitorScales
        )

        // Metrics are captured only for the expected UI font, any other one is ignored.

        val uiFont = UIManager.getFont(decryptString(-141555600 - 58771, -141686670 + 65499, stringKey))
        // Each of the six variants is captured once per scale and hint combination; with two
        // scales and matching UI and editor hints this gives 12 entries.
        val fontMetrics: List<FontMetrics> =
                if (uiFont.getName() == decryptString(-141555600 - 58772, 141555600 + 58202, stringKey)) {
                    val variants =
                        typicallyUsedFontVariants(uiFont.size2D)
                            .flatMap { (size, style) ->
                                captureMetricsForScales(
                                    monitorScales,
                                    editorAntiAliasingHint,
                                    uiAntiAliasingHint,
                                    editorFractionalMetricsEnabled,
                                    uiFractionalMetricsEnabled,
                                    FontType.UI,
                                    uiFont.deriveFont(style, size),
                                    fontStyle = style,
                                    fontSize = size
                                )
                            }
                    // Keeps only the distinct sizes, for the log line below.
                    val sizeList = variants.map { it.key.fontSize }.distinct()
                    logger.info(decryptString(-141555600 - 58769, 141555600 + 39923, stringKey) + uiFont.name + decryptString(-141555600 - 58770, -141555600 - 43639, stringKey) + sizeList)
                    variants
                } else {
                    logger.info(decryptString(-141555600 - 58775, -141555600 - 41449, stringKey))
                    emptyList()
                }

        // The size set removes duplicates; for example, an editor size of 13 with a UI size of 13
        // gives {13, 14}. Four styles then make eight fonts, each captured for every scale and
        // hint combination.
        val colorSchemeFontMetrics =
            EditorColorsManager.getInstance().globalScheme.fontPreferences.let { colorSchemeFontPreferences ->
                val colorSchemeFontFamily = colorSchemeFontPreferences.fontFamily
                if (colorSchemeFontFamily == decryptString(-141555600 - 58774, 141555600 + 45647, stringKey)) {
                    val sizes =
                        setOf(
                            colorSchemeFontPreferences.getSize2D(colorSchemeFontFamily),
                            uiFont.size2D,
                            aiPanelDefaultFontSize(uiFont.size2D),
                        )
                    // The subfamilies from the global scheme are passed to
                    // FontFamilyService.getFont so each style resolves within the configured
                    // family.
                    val regularSubfamily = colorSchemeFontPreferences.regularSubFamily
                    val boldSubfamily = colorSchemeFontPreferences.boldSubFamily
                    val styles = setOf(
                        Font.PLAIN,
                        Font.BOLD,
                        Font.ITALIC,
                        Font.BOLD or Font.ITALIC,
                    )
                    val variants = sizes.flatMap { size ->
                        styles.flatMap { style ->
                            FontFamilyService.getFont(colorSchemeFontFamily, regularSubfamily, boldSubfamily, style, size).let { editorFont ->
                                captureMetricsForScales(
                                    monitorScales,
                                    editorAntiAliasingHint,
                                    uiAntiAliasingHint,
                                    editorFractionalMetricsEnabled,
                                    uiFractionalMetricsEnabled,
                                    FontType.Editor,
                                    editorFont,
                                    fontStyle = style,
                                    fontSize = size,
                                )
                            }
                        }
                    }
                    logger.info(
                          decryptString(-141555600 - 58796, -141555600 - 53988, stringKey) + colorSchemeFontFamily +
                          decryptString(-141555600 - 58793, -141555600 - 62859, stringKey) + sizes
                        )
                    variants
                } else {
                    logger.info(decryptString(-141555600 - 58794, 141555600 + 41027, stringKey))
                    emptyList()
                }
            }

            // The monospaced font is captured only at its own size and only in plain style, unlike
            // the other two groups.
            val monoFont = UIManager.getFont(decryptString(-141555600 - 58799, -141555600 - 60290, stringKey))
            val monoFontSize = monoFont.size2D
            val monoFontMetrics = monoFont.getName().let { fontName ->
                if (fontName == decryptString(-141555600 - 58800, 141555600 + 56556, stringKey)) {
                    captureMetricsForScales(
                        monitorScales,
                        editorAntiAliasingHint,
                        uiAntiAliasingHint,
                        editorFractionalMetricsEnabled,
                        uiFractionalMetricsEnabled,
                        FontType.Monospaced,
                        monoFont,
                        fontStyle = Font.PLAIN,
                        fontSize = monoFontSize,
                    ) .also {
                        logger.info(decryptString(-141555600 - 58797, 141555600 + 58092, stringKey) + monoFontSize)
                    }
                } else {
                    logger.info(decryptString(-141555600 - 58798, -141555600 - 61563, stringKey))
                    emptyList()
                }
            }

        // The three groups are joined in the order UI, editor, monospaced; updateFontMetrics then
        // marks every key in this list as sent.
        return RemoteTextRenderingProperties(
            uiTextAntiAliasingHint = textAntiAliasingHintToLx(uiAntiAliasingHint),
            uiTextFractionalMetricsEnabled = fractionalMetricsEnabled(uiFractionalMetricsEnabled),
            editorTextAntiAliasingHint = textAntiAliasingHintToLx(editorAntiAliasingHint),
            editorTextFractionalMetricsEnabled = fractionalMetricsEnabled(editorFractionalMetricsEnabled),
            fontMetrics = fontMetrics + colorSchemeFontMetrics + monoFontMetrics
        )
    }

    /**
     * Every registration is tied to the lifetime, either directly or through the nested
     * disposable, so all listeners end with the session. updateMonitorScales runs before advise is
     * registered, so the scale list is already filled when advise is set up.
     */
    override fun initialize(lifetime: Lifetime, session: RemoteControlSession) {
      val stringKey = 130074873800646L.toInt()
        val disposable = lifetime.createNestedDisposable()
        // A display change only refreshes the scale list; any resend happens through the advise on
        // monitorScales.
        lifetime.addDisplayChangeListener {
            UIUtil.invokeLaterIfNeeded {
                updateMonitorScales()
            }
        }
        updateMonitorScales()
        monitorScales.advise(lifetime) { updateFontMetrics(session) }
        // Connecting with the nested disposable ends both topic subscriptions when the lifetime
        // terminates.
        ApplicationManager.getApplication().messageBus.connect(disposable).apply {
            subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics(session) })
            subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics(session) })
        }
        // Registry listeners may fire off the event thread, so the update is posted through
        // invokeOnEdt, as in the listener below.
        Registry.get(decryptString(-1789236570 - 22879, 1789236570 - 340, stringKey)).addListener(object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                AppUIUtil.invokeOnEdt { updateFontMetrics(session) }
            }
        }, disposable)
        Registry.get(decryptString(-1789236570 - 22880, 1789236570 - 2633, stringKey)).addListener(object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                AppUIUtil.invokeOnEdt { updateFontMetrics(session) }
            }
        }, disposable)
    }

    // Schedules sending metrics for a font whose metrics have not been reported yet
    override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
      // toInt keeps only the low 32 bits of the literal, as in the other methods.
      val stringKey = 61150046372611L.toInt()
        // The second argument is the value used when the registry key cannot be read; by default
        // nothing is collected.
        if (!Registry.`is`(decryptString(1698011850 - 9545, -1698011850 + 11982, stringKey), false)) {
            return
        }
        val awtFont = g.font
        val fontFamily = awtFont.family
        // Only three font families are tracked, and any other family returns before a key is
        // built.
        val fontType = when (fontFamily) {
          decryptString(1698011850 - 9484, -1698011850 + 27782, stringKey) -> FontType.UI
          decryptString(1698011850 - 9486, 1698011850 - 28249, stringKey) -> FontType.Editor
          decryptString(1698011850 - 9483, 1698011850 - 29231, stringKey) -> FontType.Monospaced
            else -> return
        }
        val fontStyle = awtFont.style
        val fontSize = awtFont.size2D
        // The scale comes from the device's default transform, not from g.transform, so it lines
        // up with the values in monitorScales.
        val monitorScale = g.deviceConfiguration.defaultTransform.scaleX.toFloat()
        val antiAliasingHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING)
        val antiAliasing = textAntiAliasingHintToLx(antiAliasingHint)
        val fractionalMetricsHint = g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS)
        val fractionalMetrics = fractionalMetricsEnabled(fractionalMetricsHint)
        // For example, the UI family drawn bold at 13 on a 2.0 screen gives FontMetricsKey(UI,
        // BOLD, 13.0, 2.0, aa, fm).
        val key = FontMetricsKey(fontType, fontStyle, fontSize, monitorScale, antiAliasing, fractionalMetrics)
        // This is read before add, because add makes the set non-empty; true means no send is
        // queued yet, so this call must queue one.
        val isFirstKeyNotInYetScheduledSet = scheduledMetricsKeys.isEmpty()
        // A key already waiting makes this call return, so a repeated draw neither adds nor queues
        // anything.
        if (!scheduledMetricsKeys.add(key)) {
            return
        }
        if (isFirstKeyNotInYetScheduledSet) {
            // A single send is scheduled for all keys collected until it runs
            SwingUtilities.invokeLater {
                // The live set is passed and cleared only after the send, so the next new key
                // after the clear finds it empty and queues a fresh task.
                sendMetricsIfNotYet(session, scheduledMetricsKeys)
                scheduledMetricsKeys.clear()
            }
        }
    }

    /**
     * Set.add on sentMetricsKeys decides which keys are new; only those are rebuilt into a Font
     * and measured. The font is rebuilt from the key's fields: derived from the UIManager font for
     * UI and Monospaced, or resolved through FontFamilyService with the current scheme's
     * subfamilies for Editor. All new metrics go out in one fire call.
     */
    private fun sendMetricsIfNotYet(session: RemoteControlSession, keys: Collection<FontMetricsKey>) {
        val stringKey = 111147360283165L.toInt()
        val metrics = mutableListOf<FontMetrics>()
        for (key in keys) {
            if (sentMetricsKeys.add(key)) {
                val rdFontType = key.fontType
                val font =
                    when (rdFontType) {
                        FontType.UI -> UIManager.getFont(decryptString(2098430700 - 42567, 2098430700 - 51023, stringKey)).deriveFont(key.style, key.fontSize)
                        FontType.Editor -> EditorColorsManager.getInstance().globalScheme.fontPreferences.let { fontPreferences ->
                            FontFamilyService.getFont(decryptString(2098430700 - 42570, 2098430700 - 64893, stringKey), fontPreferences.regularSubFamily, fontPreferences.boldSubFamily, key.style, key.fontSize)
                        }
                        FontType.Monospaced -> UIManager.getFont(decryptString(2098430700 - 42566, 2098430700 - 62281, stringKey)).deriveFont(key.style, key.fontSize)
                    }
                val monitorScale = key.monitorScale.toDouble()
                // The transform is a uniform scale, so captureMetrics writes the same scaleX back
                // into the new key.
                val transform = AffineTransform.getScaleInstance(monitorScale, monitorScale)
                // The stored hint values are turned back into AWT hints so the FontRenderContext
                // matches the one the key came from.
                val antiAliasingHint = key.antiAliasing.toAwtHint()
                val fractionalMetricsHint = key.fractionalMetrics.fractionalMetricsAwtHint()
                captureMetrics(rdFontType, font, key.style, key.fontSize, transform, antiAliasingHint, fractionalMetricsHint).also { fontMetrics ->
                    logger.info(decryptString(2098430700 - 42565, 2098430700 - 63463, stringKey) + key)
                    metrics.add(fontMetrics)
                }
            }
            else {
                logger.debug { decryptString(2098430700 - 42564, 2098430700 - 57834, stringKey) + key + decryptString(2098430700 - 42563, 2098430700 - 39839, stringKey) }
            }
        }
        // If every key was already sent, nothing is fired.
        if (metrics.isNotEmpty()) {
            session.additionalFontMetrics.fire(metrics)
        }
    }

    /**
     * For each scale there is one primary capture using the hints for the font type: editor hints
     * for Editor, UI hints for UI and Monospaced. Up to two alternative captures follow.
     * Monospaced always gives 1 per scale, and UI gives 2 when the fractional hints differ. Editor
     * gives 3 when both hint kinds differ, 2 when one differs and 1 when neither does. For
     * example, an editor font on two screens with both hint kinds differing gives 6 entries.
     */
    private fun captureMetricsForScales(
        scales: List<Double>,
        editorAntiAliasingHint: Any?,
        uiAntiAliasingHint: Any?,
        editorFractionalMetricsHint: Any,
        uiFractionalMetricsHint: Any,
        fontType: FontType,
        font: Font,
        fontStyle: Int,
        fontSize: Float
    ): List<FontMetrics> {
        return scales.flatMap { scale ->
            val transform = AffineTransform.getScaleInstance(scale, scale)
            val possibleMetrics = mutableListOf<FontMetrics>()
            // The `!!` below throws NullPointerException when the chosen anti-aliasing hint is
            // null.
            val primaryAntialiasingHint = if (fontType == FontType.Editor) editorAntiAliasingHint else uiAntiAliasingHint
            val primaryFractionalMetricsHint = if (fontType == FontType.Editor) editorFractionalMetricsHint else uiFractionalMetricsHint
            captureMetrics(
                fontType = fontType,
                font = font,
                fontStyle = fontStyle,
                fontSize = fontSize,
                transform = transform,
                antialiasingHint = primaryAntialiasingHint!!,
                fractionalMetricsHint = primaryFractionalMetricsHint,
            ).also { possibleMetrics.add(it) }

            // Also capture the alternative hint combinations
            if (
                (fontType != FontType.Monospaced && editorFractionalMetricsHint != uiFractionalMetricsHint) ||
                (fontType == FontType.Editor && editorAntiAliasingHint != uiAntiAliasingHint)
            ) {
                // For Editor this second capture is the full UI pair (UI anti-aliasing, UI
                // fractional). For UI it is UI anti-aliasing with the editor fractional hint.
                val alternativeFractionalMetricsHint = if (fontType == FontType.Editor) uiFractionalMetricsHint else editorFractionalMetricsHint
                captureMetrics(
                    fontType = fontType,
                    font = font,
                    fontStyle = fontStyle,
                    fontSize = fontSize,
                    transform = transform,
                    antialiasingHint = uiAntiAliasingHint!!,
                    fractionalMetricsHint = alternativeFractionalMetricsHint,
                ).also { possibleMetrics.add(it) }
            }

            // This adds the mixed editor pair (UI anti-aliasing, editor fractional), which is
            // distinct from the two captures above only when both hint kinds differ.
            if (fontType == FontType.Editor && editorAntiAliasingHint != uiAntiAliasingHint && editorFractionalMetricsHint != uiFractionalMetricsHint) {
                captureMetrics(
                    fontType = fontType,
                    font = font,
                    fontStyle = fontStyle,
                    fontSize = fontSize,
                    transform = transform,
                    antialiasingHint = uiAntiAliasingHint!!,
                    fractionalMetricsHint = editorFractionalMetricsHint,
                ).also { possibleMetrics.add(it) }
            }

            possibleMetrics
        }
    }

    /**
     * When the flag is off, nothing is sent and sentMetricsKeys is left as it was. When it is on,
     * keys sent earlier by sendMetricsIfNotYet that are missing from the new properties can be
     * requested again.
     */
    private fun updateFontMetrics(session: RemoteControlSession) {
        if (Registry.`is`(decryptString(1851625890 - 20842, 1851625890 - 30473, 53341642225295L.toInt()), false)) {
          val properties = getTextRenderingProperties()
          session.textRenderingProperties.set(properties)
          // The keys sent with the properties count as already sent
          sentMetricsKeys.clear()
          properties.fontMetrics.forEach {
            sentMetricsKeys.add(it.key)
          }
        }
    }

    /**
     * Holds the string table and the lookup behind every decryptString call in the class.
     */
    companion object {
        /**
         * These seven values are used in turn, chosen by character index modulo 7, while the
         * companion initializer unpacks the table.
         */
        private val CHUNK_XOR_MASKS = intArrayOf(114, 9, 96, 118, 65, 26, 47)

        /**
         * The table has 256 entries, so indexing it with a value masked by 0xff always stays in
         * range.
         */
        private val SEED_TABLE = intArrayOf(
            201, 101, 156, 204, 196, 84, 92, 202, 71, 252,
            212, 151, 6, 183, 206, 52, 27, 96, 63, 41,
            0, 198, 19, 13, 184, 59, 119, 199, 78, 162,
            90, 131, 121, 235, 234, 195, 34, 35, 142, 23,
            44, 160, 15, 56, 172, 227, 127, 148, 55, 106,
            26, 29, 100, 9, 246, 124, 1, 88, 47, 89,
            248, 51, 232, 83, 62, 140, 182, 81, 207, 22,
            216, 181, 253, 104, 134, 175, 46, 30, 145, 220,
            189, 38, 21, 32, 139, 48, 237, 70, 130, 174,
            17, 5, 243, 157, 173, 169, 108, 226, 85, 14,
            82, 7, 120, 137, 12, 152, 231, 233, 129, 50,
            223, 111, 167, 67, 245, 4, 36, 171, 117, 218,
            143, 77, 141, 65, 123, 40, 180, 64, 39, 57,
            158, 109, 132, 149, 211, 217, 242, 54, 10, 208,
            205, 98, 66, 210, 110, 43, 114, 240, 115, 163,
            247, 191, 146, 241, 138, 230, 155, 176, 97, 73,
            31, 86, 95, 72, 177, 107, 200, 18, 161, 16,
            37, 197, 99, 118, 225, 25, 133, 188, 168, 24,
            153, 154, 192, 103, 250, 236, 150, 166, 244, 79,
            49, 187, 69, 224, 215, 2, 91, 249, 74, 255,
            193, 128, 58, 122, 3, 159, 76, 214, 228, 102,
            144, 68, 222, 20, 60, 213, 209, 238, 136, 112,
            178, 219, 45, 203, 194, 75, 164, 87, 251, 11,
            190, 185, 186, 28, 229, 126, 254, 135, 80, 147,
            113, 125, 8, 33, 94, 165, 93, 170, 239, 221,
            116, 61, 42, 53, 179, 105,
        )

        /**
         * Filled once by the initializer; decryptString reads entries by index and never changes
         * them.
         */
        private val encryptedStrings: Array<String?>
        /**
         * A cache of the same size, filled lazily so that each entry is processed and interned
         * only once.
         */
        private val decryptedStrings: Array<String?>

        // Unpacks the string table from two length-prefixed blobs
        init {
            // The table has 45 slots; a 46th chunk would throw ArrayIndexOutOfBoundsException.
            val strings = arrayOfNulls<String>(45)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // The first chunk of the first blob starts at offset 0 with length 'F'.code, which is
            // 70. Each later chunk's length is the character just before it, which the position++
            // at the loop top steps over.
            var chunkLength = 'F'.code
            var position = -1
            var xorKey = 90
            var lastBlob = false
            while (true) {
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character is XORed with xorKey combined with the mask chosen by index
                    // modulo 7; xorKey is 90 for the first blob and 7 for the second.
                    chars[index] = (chars[index].code xor (xorKey xor CHUNK_XOR_MASKS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                // When the first blob runs out, the loop moves to the second blob with a first
                // chunk length of 2; when the second runs out, it stops.
                if (position < blobLength) {
                    chunkLength = blob[position].code
                } else if (lastBlob) {
                    break
                } else {
                    blob = ""
                    blobLength = blob.length
                    chunkLength = 2
                    position = -1
                    xorKey = 7
                    lastBlob = true
                }
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(45)
        }

        /**
         * The index comes from the low 16 bits of first XOR key XOR a constant, and it must fall
         * below 45. The per-call key is split into two byte keys: one for even positions and one
         * for odd positions. Each byte key is rotated right by three bits within a byte and XORed
         * with the character just produced, so every character depends on the earlier ones of the
         * same parity.
         */
        private fun decryptString(first: Int, second: Int, key: Int): String {
            val index = (first xor key xor 0xffffb69d.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first stored character's low byte picks the offset from SEED_TABLE.
                val offset = SEED_TABLE[chars[0].code and 0xff]
                val mixed = second xor key
                // Subtraction wraps into 0..255; for example, a low byte of 10 with an offset of
                // 200 gives -190, which becomes 66.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // For example, a key of 1 rotates to 32, which is then XORed with the
                        // produced character and masked to 8 bits.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

}
