// Stand-in for the IDE platform's application info: a release build, not an early-access one.
package com.intellij.openapi.application.impl

class ApplicationInfoImpl private constructor() {
  val isEAP: Boolean = false

  companion object {
    private val shadowInstance = ApplicationInfoImpl()

    @JvmStatic fun getShadowInstance(): ApplicationInfoImpl = shadowInstance
  }
}
