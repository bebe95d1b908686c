package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** The content of a chooser popup shown on a client: the list, table or tree, and how its items are chosen and filtered. */
class BeListPopupContentProvider<T> private constructor(val component: JComponent) {
  constructor(table: JTable) : this(table as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)
  constructor(list: JList<T>) : this(list as JComponent)

  var itemChosenCallBack: Consumer<in T>? = null
  var itemsChosenCallBack: Consumer<in Set<T>>? = null
  var itemChosenRunnable: Runnable? = null
  var itemSelectedCallback: Consumer<in T>? = null
  var namerForFiltering: Function<in T, String>? = null
  var filterAlwaysVisible: Boolean = false
  var autoSelectIfEmpty: Boolean = false
  var shouldScrollToPreselectedValue: Boolean = false
  var closeOnEnter: Boolean = true
  var autoselectOnMove: Boolean = false
  var font: Font? = null

  /** The popup shows this content. */
  fun modifySettings(settings: BePopupSettings) {
    settings.content = component
  }

  /** The items of a list content, as the filter names them (or as they are). */
  fun itemNames(): List<String> {
    val list = component as? JList<*> ?: return emptyList()
    @Suppress("UNCHECKED_CAST")
    return (0 until list.model.size).map { i -> list.model.getElementAt(i).let { namerForFiltering?.`fun`(it as T) ?: it.toString() } }
  }
}
