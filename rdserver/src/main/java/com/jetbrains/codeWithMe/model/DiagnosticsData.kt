package com.jetbrains.codeWithMe.model

import java.util.UUID

/** The fingerprints a user has accepted. */
data class FingerprintsData(val fingerprints: List<String>)

/** A log file sent to the client: its name and transmission id. */
data class LogFileData(val name: String, val uuid: UUID)
