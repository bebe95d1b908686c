// Stand-in for the rd UI's icon conversion: turns a Swing icon into its protocol model, by the icon's path (its toString).
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

fun Icon.toModel(): IconModel = IconModel(toString())
