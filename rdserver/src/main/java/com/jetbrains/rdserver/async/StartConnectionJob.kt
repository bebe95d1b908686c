package com.jetbrains.rdserver.async

import com.intellij.platform.split.connection.D.g.g.E
import com.intellij.platform.split.connection.D.g.g.d
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

internal class StartConnectionJob(private val connection: d, private val lifetimeDefinition: LifetimeDefinition) {
    suspend fun run(): E {
        return connection.D(lifetimeDefinition)
    }
}
