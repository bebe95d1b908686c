// Stand-in for the rd platform's presentation conversion: an updated action's presentation as a protocol model.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.PresentationModel

fun toModel(presentation: Presentation, action: AnAction): PresentationModel =
  PresentationModel(presentation.text ?: action.templateText, presentation.description, presentation.isEnabled, presentation.isVisible)
