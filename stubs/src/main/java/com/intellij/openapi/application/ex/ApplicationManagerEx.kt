// Stand-in for the IDE platform's extended application manager: this is no integration test run.
package com.intellij.openapi.application.ex

object ApplicationManagerEx {
  @JvmStatic fun isInIntegrationTest(): Boolean = false
}
