// Stand-in for the rd UI DSL's grid builders: a vertical grid of rows, a span grid of rows of cells, and a scrollable panel.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeScrollablePanel
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType

class VerticalGridBuilder(val grid: BeGrid) {
  fun row(init: () -> BeControl) {
    grid.items.add(init())
  }
}

class SpanGridBuilder(val grid: BeGrid) {
  private var currentRow: BeGrid? = null

  fun newRowChild(width: BeSizingType, height: BeSizingType, init: () -> BeControl) {
    val row = BeGrid().also { it.verticalSizing = height }
    grid.items.add(row)
    currentRow = row
    existingRowChild(width, init)
  }

  fun existingRowChild(width: BeSizingType, init: () -> BeControl) {
    val row = currentRow ?: BeGrid().also { grid.items.add(it); currentRow = it }
    row.items.add(init().also { it.horizontalSizing = width })
  }
}

fun verticalGrid(init: VerticalGridBuilder.() -> Unit): BeGrid = BeGrid().also { VerticalGridBuilder(it).init() }

/**
 * In this stub the id argument is ignored, and no control id is set on the grid.
 */
fun verticalGrid(id: String, init: SpanGridBuilder.() -> Unit): BeGrid = BeGrid().also { SpanGridBuilder(it).init() }

fun scrollablePanel(scrollBarPolicy: BeScrollbarPolicy = BeScrollbarPolicy.VERTICAL, content: () -> BeControl): BeScrollablePanel =
  BeScrollablePanel(content(), scrollBarPolicy)
