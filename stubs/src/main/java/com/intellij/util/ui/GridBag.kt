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
  private val columnWeightX = HashMap<Int, Double>()
  private var defaultWeightY = 0.0
  private var defaultInsets = Insets(0, 0, 0, 0)
  private var defaultPaddingX = 0

  fun setDefaultWeightX(weight: Double): GridBag = apply { defaultWeightX = weight }
  fun setDefaultWeightX(column: Int, weight: Double): GridBag = apply { columnWeightX[column] = weight }
  fun setDefaultWeightY(weight: Double): GridBag = apply { defaultWeightY = weight }
  fun setDefaultInsets(insets: Insets): GridBag = apply { defaultInsets = insets }
  fun setDefaultPaddingX(padding: Int): GridBag = apply { defaultPaddingX = padding }

  /** The next cell of the current line, with the defaults. */
  fun next(): GridBag = apply {
    gridx++
    gridwidth = 1; gridheight = 1
    fill = defaultFill; anchor = defaultAnchor; weightx = columnWeightX[gridx] ?: defaultWeightX; weighty = defaultWeightY
    insets = defaultInsets.clone() as Insets; ipadx = defaultPaddingX
  }

  /** The start of the next line. */
  fun nextLine(): GridBag = apply { gridy++; gridx = -1 }

  fun coverLine(): GridBag = apply { gridwidth = REMAINDER }
  fun coverLine(cells: Int): GridBag = apply { gridwidth = cells }
  fun insets(insets: Insets): GridBag = apply { this.insets = insets }
  /**
   * The numbers are used as pixels with no UI scaling, unlike the platform's GridBag, which scales
   * them through JBUI.
   */
  fun insets(top: Int, left: Int, bottom: Int, right: Int): GridBag = apply { insets = Insets(top, left, bottom, right) }
  fun fillCellNone(): GridBag = apply { fill = NONE }
  fun insetTop(top: Int): GridBag = apply { insets = Insets(top, insets.left, insets.bottom, insets.right) }
  fun insetBottom(bottom: Int): GridBag = apply { insets = Insets(insets.top, insets.left, bottom, insets.right) }
  fun weightx(weight: Double): GridBag = apply { weightx = weight }
  fun weighty(weight: Double): GridBag = apply { weighty = weight }
}
