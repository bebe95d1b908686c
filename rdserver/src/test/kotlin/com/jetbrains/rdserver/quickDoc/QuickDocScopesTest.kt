/*
 * Checks that the quick-doc scopes build a target's documentation and location, resolve links
 * through the registered link handlers, and yield null for a link that no handler resolves. A
 * private Target acts as both the documentation target and its own presentation. Its documentation
 * text includes the current client id, so each assertion also shows which client the computation
 * ran under. The info and link scopes are called with the test's coroutine scope, while the client
 * scope runs inside ClientId.withClientId for the guest.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeWithMe.ClientId
import com.intellij.model.Pointer
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class QuickDocScopesTest {
  /**
   * Serves as its own presentation, and its pointer dereferences back to this same instance, so
   * the scopes always reach the target they started from.
   */
  private class Target(val name: String, val location: String) : DocumentationTarget, TargetPresentation {
    override fun createPointer(): Pointer<out DocumentationTarget> = object : Pointer<Target> { override fun dereference() = this@Target }
    override fun computePresentation(): TargetPresentation = this
    override fun computeDocumentation(): DocumentationResult =
      DocumentationResult.asyncDocumentation { DocumentationResult.documentation("<b>$name</b> as ${ClientId.current.value}") }
    override fun getBackgroundColor() = null
    override fun getIcon() = null
    override fun getPresentableText() = name
    override fun getPresentableTextAttributes(): TextAttributes? = null
    override fun getContainerText() = null
    override fun getContainerTextAttributes(): TextAttributes? = null
    override fun getLocationText() = location
    override fun getLocationIcon() = null
  }

  @Test
  fun `the scopes compute the info of a target and of the targets its links lead to`() = runBlocking {
    val targets = listOf(Target("List", "java.util"), Target("Map", "java.util"), Target("String", "java.lang")).associateBy { it.name }
    DocumentationLinkHandler.handlers += object : DocumentationLinkHandler {
      override fun resolveLink(target: DocumentationTarget, url: String) = targets[url.removePrefix("psi_element://")]?.let { LinkResolveResult.resolvedTarget(it) }
    }
    // The session belongs to guest-3, yet the info and link scopes below report Host. Only the
    // client scope, run under guest-3, reports guest-3.
    val host = BackendEditorMouseHoverPopupHost(ClientProjectSession(ClientId("guest-3"), Project("p")))
    val list = targets.getValue("List")
    val pointer = list.createPointer()

    val info = QuickDocInfoScope(host, pointer, list)(this)
    assertEquals("<b>List</b> as Host" to "java.util", info?.descriptionHtml to info?.locationText)
    assertEquals("<b>String</b> as Host", QuickDocLinkScope(host, pointer, "psi_element://String")(this)?.descriptionHtml)
    // "Set" has no entry in the targets map, so the handler returns null and the link scope
    // answers null.
    assertNull(QuickDocLinkScope(host, pointer, "psi_element://Set")(this))
    // withClientId makes guest-3 the current client for the nested runBlocking, so the
    // documentation text ends in "as guest-3".
    val linked = ClientId.withClientId(ClientId("guest-3")) { runBlocking { QuickDocClientScope(host, pointer, "psi_element://Map")() } }
    assertEquals("<b>Map</b> as guest-3", linked?.descriptionHtml)
  }
}
