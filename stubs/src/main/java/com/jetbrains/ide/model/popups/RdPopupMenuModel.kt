// Stand-in for the backend UI model's popup menus: menu and submenu models, their items, kinds and priorities, as plain data with the calls the frontend makes.
package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uiautomation.RichText
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.Property

class RdDefaultPopupWindowContext

class RdCustomizableIntentionActionProperties(val showIcon: Boolean, val selectable: Boolean, val showSubmenu: Boolean, val tooltipText: String?)

class RdIntentionPreviewInfo(val text: String)

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

class RdPopupMenuModelItem(
  val id: Int, val icon: IconModel?, val iconSelected: IconModel?, val text: RichText, val shortcut: RichText?, val actionId: String?,
  val description: String?, val tooltip: String?, val isSeparator: Boolean, val isEnabled: Boolean, val hasSubmenu: Boolean, val isSelected: Boolean,
  val children: List<RdPopupMenuModelItem>, val kind: RdPopupMenuItemKind, val priority: RdPopupMenuItemPriority?,
  val customizableProperties: RdCustomizableIntentionActionProperties?,
)

class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val scrollIndex: Int)

class RdPopupSubmenuModel(val title: String?, val isFocusable: Boolean, val isResizable: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val isPrepared = Property(false)
}

class RdExpandSubmenuRequest(val expandedItem: Int) {
  val submenu = Property<RdPopupSubmenuModel?>(null)
}

class RdPopupMenuModel(val initialItems: List<RdPopupMenuModelItem>, val context: RdDefaultPopupWindowContext, val title: String?, val isFocusable: Boolean, val isResizable: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val previewItem = RdCall<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdExpandSubmenuRequest?>(null)
  val isPrepared = Property(false)
}
