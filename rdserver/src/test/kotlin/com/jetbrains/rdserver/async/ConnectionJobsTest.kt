/*
 * Checks that getLogger returns one shared logger named after ServerLogSource. It also checks that
 * StartConnectionJob runs the model's connect exactly once with the lifetime it was given and
 * returns the connection from that call.
 */
package com.jetbrains.rdserver.async

import com.intellij.platform.split.connection.D.g.g.ConnectionModel
import com.intellij.platform.split.connection.D.g.g.StartedConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ConnectionJobsTest {
  @Test
  fun `the logger is the server log source's one`() {
    assertEquals(ServerLogSource::class.java.name, getLogger().name)
    assertSame(getLogger(), getLogger())
  }

  @Test
  fun `start connection runs the model's connect for the lifetime`() = runBlocking {
    // Records each lifetime that connect receives, so the test can prove there was a single call.
    val started = ArrayList<Lifetime>()
    val connection = object : StartedConnection {}
    val model = object : ConnectionModel {
      override suspend fun connect(lifetime: Lifetime): StartedConnection = connection.also { started.add(lifetime) }
    }
    val lifetime = LifetimeDefinition()
    assertSame(connection, StartConnectionJob(model, lifetime).run())
    // The list must hold exactly one entry, the job's own lifetime.
    assertEquals(listOf<Lifetime>(lifetime), started)
  }
}
