// Stand-in for the IDE platform's module delete provider: deletes the modules that a selection stands for.
package com.intellij.openapi.roots.ui.configuration.actions

import com.intellij.openapi.actionSystem.DeleteProvider

class ModuleDeleteProvider private constructor() : DeleteProvider {
  companion object {
    private val instance = ModuleDeleteProvider()
    @JvmStatic fun getInstance(): ModuleDeleteProvider = instance
  }
}
