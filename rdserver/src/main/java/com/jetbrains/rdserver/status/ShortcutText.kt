/*
 * Internal wrapper over getShortcutText; the result may be null.
 */
package com.jetbrains.rdserver.status

import com.intellij.openapi.wm.WidgetPresentation

internal suspend fun WidgetPresentation.shortcutText(): String? {
  return getShortcutText()
}
