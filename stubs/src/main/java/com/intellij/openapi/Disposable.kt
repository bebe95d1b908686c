// Stand-in for the IDE platform's Disposable: something with a dispose step.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
