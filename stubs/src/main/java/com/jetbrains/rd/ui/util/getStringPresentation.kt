// Stand-in for the rd UI's shortcut text: each key stroke of a shortcut set as text.
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet

fun ShortcutSet.getStringPresentation(): List<String> = keyStrokes.map { it.toString() }
