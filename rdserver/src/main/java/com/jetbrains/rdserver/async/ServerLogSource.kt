package com.jetbrains.rdserver.async

/**
 * The server side as a source of connection log records: the category of the connection logger,
 * with the name and endpoint of the connection it logs.
 */
class ServerLogSource(val name: String, val endpoint: String)
