// Stand-in for the IDE's telemetry scope: a named tracing scope.
package com.intellij.platform.diagnostic.telemetry

data class Scope(val name: String, val parent: Scope? = null)
