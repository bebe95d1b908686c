// Stand-in for the IDE platform's source opener: opens the sources a data context points at (none in the stand-in, which has no editors).
package com.intellij.util

import com.intellij.openapi.actionSystem.DataContext

object OpenSourceUtil {
  @JvmStatic fun openSourcesFrom(context: DataContext, requestFocus: Boolean) {}
}
