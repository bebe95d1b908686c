// Stand-in for the IDE platform's lifetime-to-disposable bridge: a disposable that is disposed when the lifetime ends.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

fun Lifetime.createNestedDisposable(debugName: String = "lifetime"): Disposable =
  Disposer.newDisposable(debugName).also { disposable -> onTermination { Disposer.dispose(disposable) } }
