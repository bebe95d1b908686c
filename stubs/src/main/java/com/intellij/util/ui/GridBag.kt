// Stand-in for the IDE platform's GridBag: grid-bag constraints that move cell by cell and line by line, with defaults for each cell.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.Insets

class GridBag : GridBagConstraints() {
  private var defaultFill = NONE
  private var defaultAnchor = CENTER
  private var defaultWeightX = 0.0

  init { gridx = -1; gridy = 0 }

  fun setDefaultFill(fill: Int): GridBag = apply { defaultFill = fill }
  fun setDefaultAnchor(anchor: Int): GridBag = apply { defaultAnchor = anchor }
  fun setDefaultWeightX(weight: Double): GridBag = apply { defaultWeightX = weight }

  /** The next cell of the current line, with the defaults. */
  fun next(): GridBag = apply {
    gridx++
    gridwidth = 1; gridheight = 1
    fill = defaultFill; anchor = defaultAnchor; weightx = defaultWeightX; weighty = 0.0
    insets = Insets(0, 0, 0, 0)
  }

  /** The start of the next line. */
  fun nextLine(): GridBag = apply { gridy++; gridx = -1 }

  fun coverLine(): GridBag = apply { gridwidth = REMAINDER }
  fun insetTop(top: Int): GridBag = apply { insets = Insets(top, insets.left, insets.bottom, insets.right) }
  fun weighty(weight: Double): GridBag = apply { weighty = weight }
}
