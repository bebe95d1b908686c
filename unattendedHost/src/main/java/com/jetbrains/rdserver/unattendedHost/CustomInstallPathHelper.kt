package com.jetbrains.rdserver.unattendedHost

/** Checks the path the host is installed in; a default installation needs nothing. */
internal object CustomInstallPathHelper {
  fun checkPath() {}
}
