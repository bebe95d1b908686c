package com.jetbrains.thinclient.sshAgentProxy

/** How the frontend answers the host's SSH agent requests: through the local agent, or with a key file. */
enum class ForwardingType { LocalAgent, SpecifiedKey }

/** For how long access is given. */
enum class ProvideAccessType { Once, ForSession, Always }
