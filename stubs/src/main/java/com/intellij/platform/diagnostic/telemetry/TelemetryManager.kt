// Stand-in for the IDE's telemetry manager: tracers of the no-op OpenTelemetry (nothing is exported).
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.api.trace.Tracer

object TelemetryManager {
  @JvmStatic fun getTracer(scope: Scope): Tracer = OpenTelemetry.noop().getTracer(scope.name)
}
