// Stand-in for the IDE platform's coroutine write action: runs the block on the EDT (the Swing thread) and returns its result.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }
