/*
 * Package-wide logger, named after ConnectionHandshake's class.
 */
package com.intellij.platform.split.connection.handshake2

import com.intellij.openapi.diagnostic.logger

internal val LOG = logger<ConnectionHandshake>()
