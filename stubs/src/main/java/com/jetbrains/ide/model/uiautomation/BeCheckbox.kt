// Stand-in for the rd UI model's check box: a text and the checked state a property holds.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

open class BeCheckbox(val text: String, val isChecked: IProperty<Boolean?>) : BeControl()
