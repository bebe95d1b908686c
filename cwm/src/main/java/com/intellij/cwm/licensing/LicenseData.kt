package com.intellij.cwm.licensing

/** The licence entries to look for: none are known here, so no licence is found. */
object LicenseData {
  fun getEntries(): List<String> = emptyList()
}
