/*
 * Publishes the backend project view's current selection to the action data system for one client
 * project session. dataSnapshot reads the session and the selection, keeps only the
 * ProjectViewNode entries, and fills the sink with eager values and lazy suppliers built from
 * those nodes. Most file-related keys share the psiItems extension, which maps each node through
 * findPsiFileSystemItem. Copy, cut, paste and delete providers are set only when the session has
 * file write access.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {

  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    val projectSession = snapshot.get(BackendDataKeys.PROJECT_SESSION)
                         ?: return
    val projectViewSelection = snapshot.get(BackendDataKeys.PROJECT_VIEW_SELECTION)
                               ?: return
    // ifEmpty { null } makes an empty selection look like no selection, so every key below gets
    // null rather than an empty array or list.
    val treeNodes = projectViewSelection.getNodes(projectSession).filterIsInstance<ProjectViewNode<*>>().ifEmpty { null }

    val project = projectSession.project
    // The delegator's copy, cut and paste providers read the selection through the overridden
    // getSelectedElements, which uses treeNodes rather than the passed panel and returns an empty
    // array when no node maps to a file system item.
    val copyPasteDelegator = object : CopyPasteDelegator(project, JPanel()) {
      override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> {
        return treeNodes.psiItems(this@BackendProjectViewDataProvider)?.toTypedArray() ?: emptyArray()
      }
    }

    sink[LangDataKeys.IDE_VIEW] = BackendIdeView { treeNodes.psiItems(this) }
    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(projectSession) { copyPasteDelegator.copyProvider }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(projectSession) { copyPasteDelegator.cutProvider }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(projectSession) { copyPasteDelegator.pasteProvider }
    // The getter runs only with write access. An empty selection gives an empty list, so both
    // module checks come out empty and BackendProjectViewDeleteElementProvider is chosen.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(projectSession) {
      val psiItems = (treeNodes
        .psiItems(this@BackendProjectViewDataProvider)
        ?: emptyList())
      val moduleContexts = moduleContexts(projectSession.project, psiItems.toTypedArray())
      val unloadedModuleDescriptions = getUnloadedModules(projectSession.project, psiItems)
      // Selections that stand for modules are deleted as modules
      if (moduleContexts.isNotEmpty() || unloadedModuleDescriptions.isNotEmpty()) {
        ModuleDeleteProvider.getInstance()
      }
      else {
        BackendProjectViewDeleteElementProvider
      }
    }
    // SELECTED_ITEM is set only for exactly one node; with two nodes it is null while
    // SELECTED_ITEMS holds both.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = treeNodes?.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = treeNodes?.toTypedArray()

    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
      treeNodes?.map { it as Navigatable }?.toTypedArray()
    }
    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
      treeNodes.psiItems(this@BackendProjectViewDataProvider)?.map { it.virtualFile }?.toTypedArray()
    }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
      // Takes the first node that maps to a file system item, which can be a later node than the
      // first selected one.
      treeNodes.psiItems(this@BackendProjectViewDataProvider)?.firstOrNull()?.virtualFile
    }

    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
      treeNodes?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
    }
    sink.lazy(LangDataKeys.PSI_ELEMENT) {
      treeNodes?.firstNotNullOfOrNull { it.value as? PsiElement }
    }
    // Prefers the first selected directory; if there is none, uses the containing directory of the
    // first selected file that has one.
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      treeNodes.psiItems(this@BackendProjectViewDataProvider)
        ?.let { psiItems ->
          psiItems.filterIsInstance<PsiDirectory>().firstOrNull() ?: psiItems.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }
    }
    sink.lazy(PlatformCoreDataKeys.MODULE) {
      val psiItems = treeNodes.psiItems(this@BackendProjectViewDataProvider)
                     ?: return@lazy null
      // Items without a module are dropped and duplicates merged: items in modules A and A give A,
      // while items in A and B give null.
      psiItems.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }.distinct().singleOrNull()
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      // Only a single selected node yields a module context; any larger selection gives null.
      treeNodes?.singleOrNull()?.let { moduleContext(projectSession.project, it.value) }
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      moduleContexts(projectSession.project, treeNodes?.mapNotNull { it.value }?.toTypedArray().orEmpty()).toTypedArray()
    }
    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      treeNodes?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
    }
  }

  /**
   * Without write access the getter is never called, so the key is set to null and the provider
   * lookup, including the module search for deletion, is skipped.
   */
  private fun <T> withCheckingPermissions(projectSession: ClientProjectSession, getter: () -> T?): T? {
    val permissionManager = ClientPermissionManager.getInstance(projectSession)
    if (!permissionManager.hasFileWriteAccess()) {
      return null
    }
    return getter()
  }

  /**
   * Only selected directories are checked. Each must be the content root of an unloaded module,
   * and roots without an unloaded module description are dropped.
   */
  private fun getUnloadedModules(project: Project, psiItems: List<PsiFileSystemItem>): List<UnloadedModuleDescription> {
    return psiItems
      .filterIsInstance<PsiDirectory>()
      .mapNotNull { dir ->
        ProjectRootsUtil.findUnloadedModuleByContentRoot(dir.virtualFile, project)?.let {
          ModuleManager.getInstance(project).getUnloadedModuleDescription(it)
        }
      }
  }

  /**
   * Resolution order: the node's value if it is already a file system item, else the containing
   * file of a PSI value, else the PSI item found for the node's virtual file.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    val file = node.value as? PsiFileSystemItem
    if (file != null) {
      return file
    }

    val element = node.value as? PsiElement
    if (element != null) {
      return element.containingFile
    }
    return ((node as? ProjectViewNode<*>)?.virtualFile)?.let { virtualFile ->
      PsiUtilCore.findFileSystemItem(node.project, virtualFile)
    }
  }

  /**
   * Returns null both for a null list and when no node maps to an item, so callers apply their own
   * fallback with ?: or ?.
   */
  private fun List<ProjectViewNode<*>>?.psiItems(provider: BackendProjectViewDataProvider): List<PsiFileSystemItem>? = run {
    if (this == null) return null
    this.mapNotNull {
      provider.findPsiFileSystemItem(it)
    }.ifEmpty { null }
  }
}
