// Stand-in for the IDE platform's Iconable: an object that gives its icon for the given flags.
package com.intellij.openapi.util

import javax.swing.Icon

interface Iconable {
  fun getIcon(flags: Int): Icon?
}
