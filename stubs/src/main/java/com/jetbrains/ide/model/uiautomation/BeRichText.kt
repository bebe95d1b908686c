// Stand-in for the rd UI model's rich-text control: its text and font style.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

open class BeRichText(val text: IProperty<RichText>) : BeAbstractText() {
  var fontStyle: BeFontStyle? = null
}
