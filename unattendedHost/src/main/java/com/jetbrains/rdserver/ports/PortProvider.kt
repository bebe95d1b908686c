package com.jetbrains.rdserver.ports

/** Gives the port a host listens on. */
interface PortProvider {
  val port: Int
}
