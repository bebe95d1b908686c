/*
 * Tests what BackendProjectViewDataProvider writes into a data sink, given a project view
 * selection and a client project session read from the snapshot. The first test selects two
 * directories and checks the file, element and paste-target data. It then checks that the copy and
 * delete providers are absent without file write access, that the paste provider and the backend
 * delete provider appear once access is granted, and that a directory which is a module's content
 * root gets the module delete provider. The second test checks the module context for a single
 * selected module, and module groups in a mixed selection.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BackendProjectViewDataProviderTest {
  /**
   * Only the project and a virtual file at the given path carry data; every other member is empty.
   */
  private class Dir(override val project: Project, path: String) : PsiDirectory {
    override val virtualFile = VirtualFile(path)
    override val containingFile: PsiFile? = null
    override val parent: PsiElement? = null
    override val children: Array<PsiElement> = emptyArray()
    override val textRange: TextRange = TextRange.EMPTY_RANGE
    override val text: String = ""
  }

  private class Node(project: Project, value: Any) : ProjectViewNode<Any>(project, value)

  /**
   * Serves both as the snapshot the provider reads, answered from a fixed map, and as the sink it
   * writes to. Written values are stored as suppliers, so lazy ones run only when read.
   */
  private class Context(private val given: Map<DataKey<*>, Any>) : DataSink, DataSnapshot {
    val data = HashMap<DataKey<*>, () -> Any?>()
    @Suppress("UNCHECKED_CAST") override fun <T : Any> get(key: DataKey<T>): T? = given[key] as T?
    override fun <T : Any> set(key: DataKey<T>, data: T?) { this.data.putIfAbsent(key) { data } }
    override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) { this.data.putIfAbsent(key, data) }
    /**
     * A key that was never written reads as null, the same as one written with null.
     */
    fun read(key: DataKey<*>): Any? = data[key]?.invoke()
  }

  @Test
  fun `a selection of two directories gives files, elements and the paste target, and providers only with write access, a module's root deleted as a module`() {
    val project = Project("p")
    val src = Dir(project, "src")
    val lib = Dir(project, "lib")
    val session = ClientProjectSession(ClientId("guest-9"), project)
    // Each call builds a fresh sink, so data from before a permission or module change is never
    // reused.
    fun snapshot() = Context(mapOf(BackendDataKeys.PROJECT_SESSION to session,
                                   BackendDataKeys.PROJECT_VIEW_SELECTION to BackendProjectViewSelection(listOf(Node(project, src), Node(project, lib)))))
      .also { BackendProjectViewDataProvider().dataSnapshot(it, it) }

    val readOnly = snapshot()
    // Files come back in selection order.
    assertEquals(listOf("src", "lib"), (readOnly.read(PlatformDataKeys.VIRTUAL_FILE_ARRAY) as Array<*>).map { it.toString() })
    assertEquals(listOf(src, lib), (readOnly.read(LangDataKeys.PSI_ELEMENT_ARRAY) as Array<*>).toList())
    // The first selected directory is the paste target.
    assertSame(src, readOnly.read(LangDataKeys.PASTE_TARGET_PSI_ELEMENT))
    assertNull(readOnly.read(PlatformDataKeys.COPY_PROVIDER))
    assertNull(readOnly.read(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))

    // Set on this session's permission manager, which the next snapshot reads through the same
    // session object.
    ClientPermissionManager.getInstance(session).fileWriteAccess = true
    val writable = snapshot()
    assertNotNull(writable.read(PlatformDataKeys.PASTE_PROVIDER))
    assertSame(BackendProjectViewDeleteElementProvider, writable.read(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))

    // Making src a content root of module src changes the delete provider for the same selection.
    ModuleManager.getInstance(project).modules += Module("src", project).also { it.contentRoots += src.virtualFile }
    assertSame(ModuleDeleteProvider.getInstance(), snapshot().read(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
  }

  @Test
  fun `a single selected module is the module context, and module groups are the selected ones`() {
    val project = Project("p")
    val core = Module("core", project).also { ModuleManager.getInstance(project).modules += it }
    val group = ModuleGroup(listOf("libs", "net"))
    // Each call creates a new session object with the same client id.
    fun snapshot(vararg values: Any) = Context(mapOf(BackendDataKeys.PROJECT_SESSION to ClientProjectSession(ClientId("guest-9"), project),
                                                     BackendDataKeys.PROJECT_VIEW_SELECTION to BackendProjectViewSelection(values.map { Node(project, it) })))
      .also { BackendProjectViewDataProvider().dataSnapshot(it, it) }

    // A single selected Module node becomes the module context.
    assertSame(core, snapshot(core).read(LangDataKeys.MODULE_CONTEXT))
    // Of a group and a directory selected together, only the ModuleGroup ends up in the array.
    assertEquals(listOf(group), (snapshot(group, Dir(project, "src")).read(ModuleGroup.ARRAY_DATA_KEY) as Array<*>).toList())
  }
}
