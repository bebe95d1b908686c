/*
 * Holds a connection model and the lifetime definition to bind it to, so a caller can later start
 * the connection with one suspending call.
 */
package com.jetbrains.rdserver.async

import com.intellij.platform.split.connection.D.g.g.ConnectionModel
import com.intellij.platform.split.connection.D.g.g.StartedConnection
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

internal class StartConnectionJob(private val connection: ConnectionModel, private val lifetimeDefinition: LifetimeDefinition) {
    /**
     * Passes the stored lifetime definition to connect and returns the started connection it
     * yields.
     */
    suspend fun run(): StartedConnection {
        return connection.connect(lifetimeDefinition)
    }
}
