/*
 * An extension point that tells whether it applies to a project and builds a BeControl living for
 * a given lifetime.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

interface ConnectionConfigInternalWidgetCustomizationSingleSide {
  fun isAvailable(project: Project): Boolean
  fun getControl(lifetime: Lifetime, project: Project): BeControl
}
