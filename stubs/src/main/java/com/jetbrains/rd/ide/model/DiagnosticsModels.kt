// Stand-in for the protocol's diagnostics models: a project's id and a request to send a file to the other side.
package com.jetbrains.rd.ide.model

import java.util.UUID

data class RdProjectId(val value: String)

data class FileTransmissionRequest(val name: String, val uuid: UUID)
