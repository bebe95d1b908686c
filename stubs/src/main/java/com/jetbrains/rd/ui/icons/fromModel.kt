// Stand-in for the rd UI's icon conversion back: the icon that a protocol icon model names, loaded by its path.
package com.jetbrains.rd.ui.icons

import com.intellij.openapi.util.IconLoader
import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

fun IconModel.fromModel(): Icon? = IconLoader.getIcon(path, IconModel::class.java)
