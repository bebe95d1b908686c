// Stand-in for the browser's message router base (the java-cef API jar's one takes no config in its constructor): keeps the config it is made with; subclasses route the queries.
package org.cef.browser

import org.cef.handler.CefMessageRouterHandler

abstract class CefMessageRouter protected constructor(private val config: CefMessageRouterConfig?) {
  class CefMessageRouterConfig(@JvmField var jsQueryFunction: String?, @JvmField var jsCancelFunction: String?) {
    constructor() : this("cefQuery", "cefQueryCancel")
  }

  fun getMessageRouterConfig(): CefMessageRouterConfig? = config

  abstract fun dispose()
  abstract fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean
  abstract fun removeHandler(handler: CefMessageRouterHandler): Boolean
  abstract fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?)
}
