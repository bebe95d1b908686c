/*
 * Checks that a quick documentation target takes its HTML and location text from the backend's
 * quick-doc session, and that resolving a link yields a target built from that session's link
 * lookup.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ThinClientDocumentationTargetTest {
  /**
   * Runs the async supplier to completion on the calling thread; the cast fails if the result is
   * not asynchronous documentation.
   */
  private fun html(result: DocumentationResult?): String? = runBlocking {
    ((result as DocumentationResult.AsyncDocumentation).supplier())?.html
  }

  @Test
  fun `documentation comes from the backend session, and a link gives the linked element's documentation`() {
    val project = Project("quick-doc")
    val model = project.frontendProjectSession.protocolModel.quickDocHostModel
    // The stub builds each session from the request, so offset 42 in Main.kt gives "<b>at 42</b>"
    // and the location "Main.kt:42".
    model.startQuickDocSession.set { _, request ->
      RdTask.fromResult(QuickDocSession(QuickDocElementInfo("<b>at ${request.offset}</b>", "${request.editorId.id}:${request.offset}")).apply {
        // Link lookups wrap the URL in italics and report the fixed location "linked", which the
        // last two assertions check.
        fetchInfoByLink.set { _, url -> RdTask.fromResult(QuickDocElementInfo("<i>$url</i>", "linked")) }
      })
    }
    val target = ThinClientDocumentationTarget(ThinClientEditorDocumentationTargetProvider(project), TextControlId("Main.kt"), 42)

    assertEquals("<b>at 42</b>", html(target.computeDocumentation()))
    assertEquals("Main.kt:42", target.computePresentation().getLocationText())
    // resolveLink suspends, so it runs blocking here; the !! fails the test if no link result
    // comes back.
    val linked = runBlocking { target.resolveLink("psi_element://Other") }!!.target
    assertEquals("<i>psi_element://Other</i>", html(linked.computeDocumentation()))
    assertEquals("linked", linked.computePresentation().getLocationText())
  }
}
