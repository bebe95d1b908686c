/*
 * Shared logger of this package, using SessionEndpointsSetup's category.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger = Logger.getInstance(SessionEndpointsSetup::class.java)
