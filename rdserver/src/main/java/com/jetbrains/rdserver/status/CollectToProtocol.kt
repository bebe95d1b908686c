/*
 * Streams a widget's icon values into the protocol models, applying each new icon on the EDT.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.WidgetPresentation
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The receiver must be an IconWidgetPresentation or the cast throws. Equal consecutive icons are
 * skipped, and a newer icon cancels an apply still running.
 */
internal suspend fun WidgetPresentation.collectToProtocol(
  presentationModel: WidgetPresentationModel,
  widgetModel: PredefinedWidgetModel,
) {
  (this as IconWidgetPresentation).icon()
    .distinctUntilChanged()
    .collectLatest { icon ->
      applyIconWidgetOnEdt(presentationModel, icon, widgetModel)
    }
}
