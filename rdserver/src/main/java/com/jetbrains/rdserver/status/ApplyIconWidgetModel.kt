package com.jetbrains.rdserver.status

import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ui.icons.toModel
import javax.swing.Icon

// Puts the icon into the widget's presentation and hands the presentation to the widget's model.
internal fun applyIconWidget(presentationModel: WidgetPresentationModel, icon: Icon, widgetModel: PredefinedWidgetModel) {
  presentationModel.icon.set(icon.toModel())
  widgetModel.presentation.set(presentationModel)
}
