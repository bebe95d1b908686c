/*
 * Checks that invoking SessionEndpointsSetup for a session's hover popup host registers
 * startQuickDocSession and calcHoverTooltip on that session's quick-doc protocol model. Both calls
 * should answer null for an editor id the client has not registered, for a document without a PSI
 * file, and when the read action fails. Each test registers an editor with the BackendEditorHost
 * of the session's app session before it sends any requests.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SessionEndpointsSetupTest {
  @Test
  fun `the two calls are registered on the model and answer nothing for editors the client has not open or without PSI`() = runBlocking {
    val session = ClientProjectSession(ClientId("guest-5"), Project("p"))
    // Invoking the setup registers both calls on the model that is fetched on the next line.
    SessionEndpointsSetup(BackendEditorMouseHoverPopupHost(session))()
    val model = session.protocolModel.quickDocHostModel
    val open = TextControlId("Main.java#1")
    // Only "Main.java#1" is registered, so "Other.java#1" stands for an editor the client has not
    // opened.
    BackendEditorHost.getInstance(session.appSession).registerEditor(open, object : Editor { override val document = Document("class Main {}") })

    assertNull(model.startQuickDocSession.startSuspending(SessionRequest(TextControlId("Other.java#1"), 3)))
    // No PSI file is associated with this document, so even the open editor answers null.
    assertNull(model.startQuickDocSession.startSuspending(SessionRequest(open, 3)))
    assertNull(model.calcHoverTooltip.startSuspending(SessionRequest(TextControlId("Other.java#1"), 3)))
    assertNull(model.calcHoverTooltip.startSuspending(SessionRequest(open, 6)))
  }

  @Test
  fun `a read action that fails answers none`() = runBlocking {
    val project = Project("p")
    val session = ClientProjectSession(ClientId("guest-6"), project)
    SessionEndpointsSetup(BackendEditorMouseHoverPopupHost(session))()
    val model = session.protocolModel.quickDocHostModel
    val open = TextControlId("Main.java#1")
    val document = Document("class Main {}")
    BackendEditorHost.getInstance(session.appSession).registerEditor(open, object : Editor { override val document = document })
    // The document now has a Java PSI file, so the null answers below are expected from the
    // failing read action rather than from a missing file.
    PsiDocumentManager.getInstance(project).associate(document, JavaPsiFacade.getInstance(project).addFile("Main.java", document.getText()))

    // Fails the test after 5000 ms instead of letting a stuck call hang it.
    withTimeout(5000) {
      // Offset 6 in "class Main {}" is the first letter of "Main", since "class " is six
      // characters long.
      assertNull(model.startQuickDocSession.startSuspending(SessionRequest(open, 6)))
      assertNull(model.calcHoverTooltip.startSuspending(SessionRequest(open, 6)))
    }
  }
}
