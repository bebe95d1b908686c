// Stand-in for the remote-development platform's constants: control characters are not allowed in user names.
package com.jetbrains.rd.platform

object RdConstants {
  val notAllowedNameCharactersRegex = Regex("\\p{Cntrl}")
}
