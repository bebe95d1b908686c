package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId

/** The protocol id of this file for a client's session. */
fun VirtualFile.bind(session: ClientAppSession): RdFileId? = RdFileId(path)
