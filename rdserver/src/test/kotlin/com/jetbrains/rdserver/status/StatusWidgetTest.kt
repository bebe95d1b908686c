/*
 * Checks collectToProtocol on an icon widget presentation. Each icon the flow emits should reach
 * the presentation model's icon property, and that model should end up as the widget model's
 * presentation. The tooltip and shortcut texts should also be readable. The flow emits ok, ok,
 * warn, ok, and the test expects the repeated ok to be recorded only once.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.wm.IconWidgetPresentation
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StatusWidgetTest {
  // Emits each icon once the model shows the one before, so that collectLatest supersedes none.
  private class Presentation(private val icons: List<Icon>, private val shown: WidgetPresentationModel) : IconWidgetPresentation {
    /**
     * After the second ok is emitted, the model already shows ok, so the wait loop ends at once
     * and no new value reaches the property.
     */
    override fun icon(): Flow<Icon> = flow { for (icon in icons) { emit(icon); while (shown.icon.valueOrNull != icon.toModel()) delay(1) } }
    override suspend fun getTooltipText(): String? = "Git: main"
    override suspend fun getShortcutText(): String? = "Alt+9"
  }

  @Test
  fun `an icon widget sends each new icon to the widget model, and its texts are read`() = runBlocking {
    val ok = IconLoader.getIcon("ok.svg", javaClass)
    val warn = IconLoader.getIcon("warn.svg", javaClass)
    val presentationModel = WidgetPresentationModel()
    val presentation = Presentation(listOf(ok, ok, warn, ok), presentationModel)
    val widgetModel = PredefinedWidgetModel("vcs")
    val seen = mutableListOf<IconModel>()
    // Records every value the icon property fires. The subscription uses Lifetime.Eternal, so it
    // is never ended.
    presentationModel.icon.advise(Lifetime.Eternal) { seen += it }
    // The assertions that follow expect this call to have returned only after the whole flow has
    // been collected.
    presentation.collectToProtocol(presentationModel, widgetModel)
    assertEquals(listOf("ok.svg", "warn.svg", "ok.svg"), seen.map { it.path })
    assertEquals(presentationModel, widgetModel.presentation.valueOrNull)
    // Expects tooltipText and shortcutText to return what getTooltipText and getShortcutText give.
    assertEquals("Git: main" to "Alt+9", presentation.tooltipText() to presentation.shortcutText())
  }
}
