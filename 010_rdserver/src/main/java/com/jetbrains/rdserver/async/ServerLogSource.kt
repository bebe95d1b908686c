package com.jetbrains.rdserver.async

/**
 * The server side as a source of connection log records: the category of the connection logger.
 */
class ServerLogSource
