// Stand-in for the IDE's span helper: starts the span, runs the block with it and ends the span.
package com.intellij.platform.diagnostic.telemetry.helpers

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder

inline fun <T> SpanBuilder.use(block: (Span) -> T): T {
  val span = startSpan()
  try {
    return block(span)
  } finally {
    span.end()
  }
}
