package com.jetbrains.thinclient.settings

import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsStorageService
import java.util.concurrent.ConcurrentHashMap

/** The frontend's setting values of the application or of one project, by key; a null value removes the key. */
class FrontendSettingsStorageService : RdSettingsStorageService {
  private val values = ConcurrentHashMap<String, String>()

  override fun getValue(key: String): String? = values[key]

  override fun setValue(key: String, value: String?) {
    if (value == null) values.remove(key) else values[key] = value
  }
}
