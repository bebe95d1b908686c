/*
 * Tests the four BindWithModel commands against a BackendAsyncActionHost over a local
 * ActionManager: updating one action, listing a group's children, expanding a group and
 * rearranging it. The Edit group holds Paste, a separator, a hidden action and Copy, and it sorts
 * its visible children by text. The expected orders therefore show which commands apply visibility
 * and the group's sort.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BindWithModelTest {
  private class Act(text: String, private val visible: Boolean = true) : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {}
    /**
     * Visibility comes from the constructor, and the description joins the text with the place,
     * for example "Copy in menu".
     */
    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = visible
      e.presentation.description = "$templateText in ${e.place}"
    }
  }

  private val manager = ActionManager()
  private val group = object : DefaultActionGroup("Edit") {
    // Sorting by template text puts Copy before Paste and Hidden before Paste.
    override fun postProcessVisibleChildren(e: AnActionEvent, visibleChildren: List<AnAction>) = visibleChildren.sortedBy { it.templateText }
  }

  init {
    val copy = Act("Copy")
    val paste = Act("Paste")
    val hidden = Act("Hidden", visible = false)
    listOf("copy" to copy, "paste" to paste, "hidden" to hidden, "edit" to group).forEach { (id, action) -> manager.registerAction(id, action) }
    group.addAll(paste, Separator(), hidden, copy)
  }

  @Test
  fun `the four commands update, list, expand and rearrange through the host`() = runBlocking {
    val host = BackendAsyncActionHost(manager)
    assertEquals(PresentationModel("Copy", "Copy in menu", true, true), BindWithModelUpdateAction(host, AsyncActionUpdateRequest("copy", "menu"))())
    // Children come back in the order they were added, with the hidden action kept and no sort
    // applied; the separator is not among the ids.
    assertEquals(listOf("paste", "hidden", "copy"), BindWithModelGetChildren(host, AsyncActionUpdateRequest("edit", "menu"))().map { it.id })
    val expanded = BindWithModelExpandGroup(host, AsyncActionUpdateRequest("edit", "menu"))()
    // Expanding leaves out the hidden action and applies the group's sort, giving copy and then
    // paste.
    assertEquals(listOf(ActionRegistrationModel("copy", false), ActionRegistrationModel("paste", false)), expanded.children)
    assertEquals(listOf("Copy", "Paste"), expanded.presentations.map { it.presentation.text })
    val rearranged = BindWithModelRearrange(host, AsyncActionRearrangeRequest("edit", "toolbar", listOf("paste", "hidden")))()
    // The requested ids come back sorted by text, Hidden before Paste, and the hidden action is
    // kept.
    assertEquals(listOf("hidden", "paste"), rearranged.children.map { it.id })
    // Presentations are updated for the request's place, which here is toolbar.
    assertEquals("Paste in toolbar", rearranged.presentations.last().presentation.description)
  }
}
