// Stand-in for the IDE platform's dialog panel: a panel whose bound inputs are validated and written to their properties on apply().
package com.intellij.openapi.ui

import java.awt.LayoutManager
import javax.swing.BoxLayout
import javax.swing.JPanel

open class DialogPanel(layout: LayoutManager? = null) : JPanel(layout) {
  internal val applyCallbacks = mutableListOf<() -> Unit>()
  internal val validators = mutableListOf<() -> ValidationInfo?>()

  init { if (layout == null) setLayout(BoxLayout(this, BoxLayout.Y_AXIS)) }

  /** The validation problems of the inputs, checked as on apply. */
  fun validateAll(): List<ValidationInfo> = validators.mapNotNull { it() }

  fun apply() = applyCallbacks.forEach { it() }
}
