// Stand-in for the rd UI model's icon control: shows the icon a property holds.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

open class BeIcon(val icon: IPropertyView<Icon?>) : BeControl()
