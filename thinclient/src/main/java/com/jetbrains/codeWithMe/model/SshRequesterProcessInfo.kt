package com.jetbrains.codeWithMe.model

/** The process on the host that asks the frontend's SSH agent for access: its id, executable, command line and process tree. */
data class SshRequesterProcessInfo(
  val pid: Int,
  val executable: String,
  val fullCommandLine: String,
  val processTree: String?,
)
