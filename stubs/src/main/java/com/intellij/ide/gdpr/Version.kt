// Stand-in for the IDE platform's agreement document version: major.minor, printed as such.
package com.intellij.ide.gdpr

data class Version(val major: Int, val minor: Int) {
  override fun toString(): String = "$major.$minor"
}
