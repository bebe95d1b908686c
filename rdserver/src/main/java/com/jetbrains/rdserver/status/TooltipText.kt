/*
 * Internal wrapper over getTooltipText, whose result may be null.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.wm.WidgetPresentation

internal suspend fun WidgetPresentation.tooltipText(): String? {
  return getTooltipText()
}
