// Stand-in for the protocol's icon model: an icon sent over the wire by its path.
package com.jetbrains.rd.ide.model

data class IconModel(val path: String)
