package com.jetbrains.rdserver.projectView.providers

import com.intellij.openapi.actionSystem.DeleteProvider

/** Deletes the files and directories selected in a client's project view. */
object BackendProjectViewDeleteElementProvider : DeleteProvider
