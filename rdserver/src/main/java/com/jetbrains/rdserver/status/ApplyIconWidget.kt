/*
 * Moves an icon-widget update onto the EDT, then hands the icon and both models to
 * applyIconWidget.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.application.EDT
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel

import javax.swing.Icon

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyIconWidgetOnEdt(
  presentationModel: WidgetPresentationModel,
  icon: Icon,
  widgetModel: PredefinedWidgetModel,
) {
  // The caller suspends until applyIconWidget returns on the EDT.
  withContext(Dispatchers.EDT) {
    applyIconWidget(presentationModel, icon, widgetModel)
  }
}
