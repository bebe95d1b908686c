/*
 * Declares the socket wrapper type and a file-level logger tagged with it.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.logger

private val logger = logger<TurnDatagramSocketWrapper>()

class TurnDatagramSocketWrapper
