// Stand-in for the IDE platform's constrained read action: runs the action (the constraints hold at once here).
package com.intellij.openapi.application

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()
