// Stand-in for the IDE platform's IndexNotReadyException: thrown by index queries in dumb mode.
package com.intellij.openapi.project

class IndexNotReadyException(message: String = "indices are not ready") : RuntimeException(message)
