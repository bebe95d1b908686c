// Stand-in for the IDE platform's data manager: the data context of a component (the component itself, as a context of what it provides).
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

class DataManager private constructor() {
  class ComponentDataContext(val component: Component?) : DataContext

  fun getDataContext(component: Component?): DataContext = ComponentDataContext(component)

  companion object {
    private val instance = DataManager()
    @JvmStatic fun getInstance(): DataManager = instance
  }
}
