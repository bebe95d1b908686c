// Stand-in for the IDE platform's write-intent read action: runs the block where it is called (the caller is on the EDT).
package com.intellij.openapi.application

fun <T> writeIntentReadAction(action: () -> T): T = action()
