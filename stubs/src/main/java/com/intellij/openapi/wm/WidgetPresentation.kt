// Stand-in for the IDE platform's status-bar widget presentations: tooltip and shortcut text, and the flow of icons of an icon widget.
package com.intellij.openapi.wm

import javax.swing.Icon
import kotlinx.coroutines.flow.Flow

interface WidgetPresentation {
  suspend fun getTooltipText(): String?
  suspend fun getShortcutText(): String?
}

interface IconWidgetPresentation : WidgetPresentation {
  fun icon(): Flow<Icon>
}
