package com.jetbrains.rdserver.ports

/** A port given explicitly, e.g. on the command line. */
data class FixedPortNumber(override val port: Int) : PortProvider
