// Stand-in for the protocol models of a predefined status-bar widget and its presentation (the icon shown).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

class WidgetPresentationModel {
  val icon: OptProperty<IconModel> = OptProperty()
}

class PredefinedWidgetModel(val id: String) {
  val presentation: OptProperty<WidgetPresentationModel> = OptProperty()
}
