// Stand-in for the IDE platform's module group: a group of modules named by its path.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey

class ModuleGroup(val groupPath: List<String>) {
  override fun toString(): String = groupPath.joinToString("/")

  companion object {
    @JvmField val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey.create("moduleGroup.array.key")
  }
}
