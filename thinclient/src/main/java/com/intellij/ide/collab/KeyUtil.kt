package com.intellij.ide.collab

import com.jetbrains.thinclient.PlatformFrontendSplitBundle

/** Messages of the sharing settings by key; the numeric key only selects the caller's variant and is not resolved here. */
object KeyUtil {
  @JvmStatic fun message(key: Long, messageKey: String): String = PlatformFrontendSplitBundle.message(messageKey)
}
