/*
 * Shows a thin client's project tree as a project view pane: the tree model comes from the pane
 * binding and is wrapped in an async model, and the Swing tree, scroll panel, keyboard actions,
 * drag and drop and popup menu are built on the first createComponent call. Selection and refresh
 * requests all go through the async model. Each request waits for a visitor to find a path, then
 * selects or refreshes it. Node ids drive navigation, and a virtual file is the fallback. A few
 * strings are decoded at runtime from a masked table, and each is cached after its first decode.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.actions.OpenInRightSplitActionProvider
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.OpenSourceUtil
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

internal class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect, AbstractProjectViewPane(binding.project) {

  companion object {
    /**
     * Masked entries, filled once by the static initializer; decodeString reads them by index.
     */
    private val stringTable: Array<String?>
    /**
     * Holds decoded strings in the same slots as stringTable; a slot stays null until its entry is
     * first requested.
     */
    private val stringCache: Array<String?>

    init {
      // The table is stored as two length-prefixed, xor-masked parts
      val strings = arrayOfNulls<String>(25)
      // The loop reads the first part with a fixed first length of seven and key 52. After each
      // chunk, the next character, if any, gives the length of the following chunk. When a part
      // runs out, the loop resets to the second part with a first length of four and key 5, and it
      // stops when that part is also exhausted.
      var count = 0
      var data = ""
      var chunkLength = 7
      var position = 0
      var key = 52
      var secondPart = false
      while (true) {
        strings[count++] = decodeChunk(data.substring(position, position + chunkLength), key)
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          position++
          continue
        }
        if (secondPart) break
        data = ""
        chunkLength = 4
        position = 0
        key = 5
        secondPart = true
      }
      stringTable = strings
      stringCache = arrayOfNulls(25)
    }

    /**
     * Undoes the per-chunk masking by xoring each character with the chunk key combined with one
     * of seven masks. The mask is chosen by position modulo seven, so the masks repeat every seven
     * characters. The do-while touches index zero before checking the size, so a chunk must have
     * at least one character.
     */
    private fun decodeChunk(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        val mask = when (index % 7) {
          0 -> 74
          1 -> 113
          2 -> 26
          3 -> 44
          4 -> 8
          5 -> 105
          else -> 56
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(indexSeed: Int, maskSeed: Int, methodSeed: Int): String {
      // Both seeds are xored with a constant and cut to sixteen bits, and the result must land
      // inside the 25 slots of the table.
      val index = (indexSeed xor methodSeed xor 0x4c82) and 0xffff
      if (stringCache[index] == null) {
        val chars = stringTable[index]!!.toCharArray()
        // The low byte of the entry's first character picks an offset from this fixed 256-way
        // table, and that offset is subtracted from both keys below.
        val offset = when (chars[0].code and 0xff) {
          0 -> 135; 1 -> 184; 2 -> 110; 3 -> 39; 4 -> 215; 5 -> 239; 6 -> 193; 7 -> 5
          8 -> 69; 9 -> 76; 10 -> 211; 11 -> 91; 12 -> 204; 13 -> 196; 14 -> 98; 15 -> 172
          16 -> 13; 17 -> 199; 18 -> 73; 19 -> 80; 20 -> 217; 21 -> 0; 22 -> 174; 23 -> 214
          24 -> 77; 25 -> 145; 26 -> 11; 27 -> 30; 28 -> 29; 29 -> 115; 30 -> 170; 31 -> 144
          32 -> 142; 33 -> 82; 34 -> 244; 35 -> 59; 36 -> 224; 37 -> 182; 38 -> 57; 39 -> 2
          40 -> 141; 41 -> 216; 42 -> 8; 43 -> 23; 44 -> 127; 45 -> 62; 46 -> 163; 47 -> 241
          48 -> 118; 49 -> 64; 50 -> 160; 51 -> 54; 52 -> 130; 53 -> 247; 54 -> 90; 55 -> 7
          56 -> 96; 57 -> 83; 58 -> 68; 59 -> 123; 60 -> 111; 61 -> 55; 62 -> 14; 63 -> 166
          64 -> 101; 65 -> 209; 66 -> 207; 67 -> 208; 68 -> 167; 69 -> 238; 70 -> 94; 71 -> 112
          72 -> 81; 73 -> 168; 74 -> 93; 75 -> 255; 76 -> 202; 77 -> 187; 78 -> 147; 79 -> 213
          80 -> 9; 81 -> 41; 82 -> 1; 83 -> 104; 84 -> 124; 85 -> 119; 86 -> 61; 87 -> 173
          88 -> 18; 89 -> 117; 90 -> 195; 91 -> 126; 92 -> 181; 93 -> 251; 94 -> 229; 95 -> 79
          96 -> 237; 97 -> 105; 98 -> 120; 99 -> 22; 100 -> 28; 101 -> 37; 102 -> 113; 103 -> 3
          104 -> 137; 105 -> 223; 106 -> 175; 107 -> 162; 108 -> 88; 109 -> 254; 110 -> 154; 111 -> 218
          112 -> 188; 113 -> 86; 114 -> 36; 115 -> 245; 116 -> 78; 117 -> 153; 118 -> 51; 119 -> 67
          120 -> 131; 121 -> 122; 122 -> 116; 123 -> 191; 124 -> 212; 125 -> 99; 126 -> 138; 127 -> 183
          128 -> 203; 129 -> 246; 130 -> 210; 131 -> 159; 132 -> 52; 133 -> 35; 134 -> 143; 135 -> 103
          136 -> 97; 137 -> 109; 138 -> 240; 139 -> 102; 140 -> 100; 141 -> 129; 142 -> 72; 143 -> 180
          144 -> 242; 145 -> 227; 146 -> 85; 147 -> 220; 148 -> 132; 149 -> 21; 150 -> 121; 151 -> 38
          152 -> 169; 153 -> 12; 154 -> 70; 155 -> 71; 156 -> 108; 157 -> 253; 158 -> 230; 159 -> 179
          160 -> 4; 161 -> 6; 162 -> 165; 163 -> 243; 164 -> 49; 165 -> 42; 166 -> 74; 167 -> 27
          168 -> 34; 169 -> 125; 170 -> 43; 171 -> 24; 172 -> 177; 173 -> 26; 174 -> 106; 175 -> 234
          176 -> 150; 177 -> 226; 178 -> 16; 179 -> 66; 180 -> 221; 181 -> 56; 182 -> 133; 183 -> 158
          184 -> 205; 185 -> 47; 186 -> 114; 187 -> 58; 188 -> 225; 189 -> 146; 190 -> 161; 191 -> 20
          192 -> 232; 193 -> 194; 194 -> 236; 195 -> 222; 196 -> 148; 197 -> 228; 198 -> 25; 199 -> 92
          200 -> 128; 201 -> 189; 202 -> 252; 203 -> 75; 204 -> 95; 205 -> 200; 206 -> 44; 207 -> 149
          208 -> 48; 209 -> 250; 210 -> 201; 211 -> 185; 212 -> 107; 213 -> 152; 214 -> 198; 215 -> 33
          216 -> 197; 217 -> 89; 218 -> 156; 219 -> 176; 220 -> 139; 221 -> 233; 222 -> 151; 223 -> 186
          224 -> 32; 225 -> 84; 226 -> 31; 227 -> 235; 228 -> 178; 229 -> 50; 230 -> 53; 231 -> 140
          232 -> 87; 233 -> 136; 234 -> 192; 235 -> 63; 236 -> 190; 237 -> 249; 238 -> 171; 239 -> 206
          240 -> 134; 241 -> 231; 242 -> 164; 243 -> 17; 244 -> 60; 245 -> 65; 246 -> 19; 247 -> 248
          248 -> 10; 249 -> 155; 250 -> 46; 251 -> 45; 252 -> 219; 253 -> 40; 254 -> 15
          else -> 157
        }
        // Two independent byte keys come from the combined seed. The low byte is used for even
        // positions and the second byte for odd positions. Each is reduced by the offset and
        // wrapped back into 0..255; for example, a low byte of 10 with offset 200 gives 10 - 200 +
        // 256 = 66.
        val mask = maskSeed xor methodSeed
        var evenKey = (mask and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mask and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key rotates right by three bits within a byte and is then mixed with the
            // character just decoded, so every later character depends on the earlier ones. A key
            // of 66 (01000010) rotates to 72 (01001000) before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded value is stored only once per slot, so later calls skip the whole
        // computation and return the interned string.
        stringCache[index] = String(chars).intern()
      }
      return stringCache[index]!!
    }
  }

  private val myTreeModel = ThinClientTreeModel(binding)
  /**
   * Loads nodes from the binding-backed model off the calling thread, shows a loading node while
   * it works, and is disposed together with this pane.
   */
  private val myAsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)
  val model: ThinClientTreeModel = myTreeModel
  private var myPanel: JComponent? = null
  val selectInTarget = ThinClientProjectViewSelectInTarget(this)

  /**
   * Holds the tree once createComponent has built it and goes back to null on dispose, so
   * observers can attach to and detach from the live tree.
   */
  val treeProperty = Property<JTree?>(null)

  override fun getId(): String = binding.model.id
  override fun getWeight(): Int = binding.model.weight


  override fun getTitle(): String = binding.model.name

  /**
   * Uses the icon sent in the binding model when one exists, otherwise the standard project tool
   * window icon.
   */
  override fun getIcon(): Icon = binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject
  /**
   * Every view option the platform offers is turned off, so the pane has no toggles for ordering,
   * grouping or filtering.
   */
  override fun supportsManualOrder(): Boolean = false
  override fun supportsAbbreviatePackageNames(): Boolean = false
  override fun supportsCompactDirectories(): Boolean  = false
  override fun supportsFlattenModules(): Boolean  = false
  override fun supportsHideEmptyMiddlePackages(): Boolean  = false
  override fun supportsShowExcludedFiles(): Boolean  = false
  override fun supportsShowLibraryContents(): Boolean  = false
  override fun supportsShowModules(): Boolean  = false
  override fun supportsFoldersAlwaysOnTop(): Boolean = false
  override fun supportsSortByType(): Boolean = false
  override fun supportsSortByTime(): Boolean = false 

  override fun createComponent(): JComponent {
    // The tree and its handlers are built only on the first call; later calls reuse them, so
    // listeners and shortcuts are not installed twice.
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
      // The tree name combines the pane id with a decoded suffix.
      myTree.name = id + decodeString(-551804700 - -5820, -551804700 - -3763, 121547022695201L.toInt())
      myTree.isRootVisible = false
      myTree.showsRootHandles = true
      TreeUtil.installActions(myTree)

      ToolTipManager.sharedInstance().registerComponent(myTree)
      val tree = myTree
      object : DoubleClickListener() {
        /**
         * The event is consumed first, so the default double-click expand or collapse does not
         * also run. With more than one node selected nothing opens; otherwise the sources in the
         * tree's data context are opened and focus is requested.
         */
        override fun onDoubleClick(e: MouseEvent): Boolean {
          e.consume()
          if (tree.selectionCount > 1) {
            return false
          }

          OpenSourceUtil.openSourcesFrom(DataManager.getInstance().getDataContext(tree), true)
          return true
        }
      }.installOn(myTree)
      initTreeHandlers()
      enableDnD()

      TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)


      // Published only after the handlers, drag and drop and speed search are installed, so
      // observers always get a fully set up tree.
      treeProperty.set(myTree)

      myTree.addMouseListener(object: MouseAdapter() {

      })

      myTree.addTreeSelectionListener(RestoreSelectionListener())

      // The popup menu comes from the action group sent in the binding model, under a decoded
      // place name.
      PopupHandler.installPopupMenu(getTree(), binding.model.popupActionGroup, decodeString(-551804700 - -5827, 551804700 - 7667, 121547022695201L.toInt()));

    }

    // The scroll pane is made once. On later calls only the look and feel of the existing panel is
    // refreshed.
    if(myPanel == null) {
      val scrollPane = ScrollPaneFactory.createScrollPane(myTree)
      myPanel = scrollPane
    } else  {
      SwingUtilities.updateComponentTreeUI(myPanel)
    }

    return myPanel!!
  }

  override fun dispose() {
    // Observers are cleared before the base class disposes the pane.
    treeProperty.set(null)
    super.dispose()
  }

  private fun initTreeHandlers() {
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
      override fun actionPerformed(e: AnActionEvent) {
        // Escape abandons a pending cut by clearing the marker and reloading the tree, so the cut
        // styling goes away. It is enabled only while some cut marker exists, which leaves Escape
        // free for other handlers otherwise.
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
      override fun actionPerformed(e: AnActionEvent) {
        // Enter navigates to the selected nodes through the binding, and it is enabled only when
        // at least one navigatable id is found.
        binding.navigate(getNavigatableIDs(e), true)
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = getNavigatableIDs(e).isNotEmpty()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)

  }

  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)

    // One shared provider answers delete, copy, cut and paste for this pane.
    sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.COPY_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.CUT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.PASTE_PROVIDER, ThinClientCopyPasteProvider)

    
    val nodes = getSelectedNodes()

    val selectedVirtualFiles = getSelectedVirtualFiles()

    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, nodes.singleOrNull())
    sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, nodes)
    // A single file is published only for a single selection. The array key gets null instead of
    // an empty array when no selected node has a file.
    sink.set(CommonDataKeys.VIRTUAL_FILE, selectedVirtualFiles.singleOrNull())
    sink.set(CommonDataKeys.VIRTUAL_FILE_ARRAY, selectedVirtualFiles.ifEmpty { null })

    sink.set(OpenInRightSplitActionProvider.DATA_KEY, object : OpenInRightSplitActionProvider() {
      // Always claims support and hands the navigation to the binding with focus moved to the
      // editor.
      override fun canOpenInRightSplit(e: AnActionEvent): Boolean = true

      override fun openInRightSplit(e: AnActionEvent): Boolean {
        binding.navigate(getNavigatableIDs(e), true, focusEditor = true)
        return true
      }
    })
  }

  override fun enableDnD() {
    // Drag and drop is set up only with a UI, with the model flag on, and with the registry key
    // named by a decoded string enabled; if any check fails, the tree keeps dragging off.
    if (application.isHeadlessEnvironment) {
      return
    }

    if (!binding.model.dndEnabled) {
      return
    }

    if (Registry.`is`(decodeString(607902660 - 28129, -607902660 - -41947, 118490165617007L.toInt()))) {
      myTree.dragEnabled = true
      val target: DnDTarget = ThinClientDnDTarget(this)
      val source: DnDSource = ThinClientDnDSource(this)

      val dndManager: DnDManager = DnDManager.getInstance()
      dndManager.registerSource(source, myTree)
      dndManager.registerTarget(target, myTree)
    }
  }

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget {
    return selectInTarget
  }

  /**
   * Ignores restoreExpandedPaths and always takes the plain reload path.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
    return updateFromRoot()
  }

  fun updateFromRoot(): ActionCallback {
    // Rejected before createComponent has made the tree. Otherwise the model is invalidated and
    // DONE is returned at once, without waiting for the async reload.
    if (myTree == null) return ActionCallback.REJECTED

    myTreeModel.invalidate()
    return ActionCallback.DONE
  }

  fun updatePresentationsFromRoot() {
    if (myTree == null) return
    myTreeModel.runOrInvokeLater {
      val list = ArrayList<TreePath>()
      // Passing false means only nodes that are already loaded are visited, so collapsed or
      // unloaded branches are not fetched. Every visited path is then refreshed for presentation
      // only, with no structure change.
      myAsyncTreeModel.accept(TreeVisitor { path ->
        list.add(path)
        TreeVisitor.Action.CONTINUE
      }, false)
      .onSuccess {
        myTreeModel.refresh(list, false)
      }
    }
  }

  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      myAsyncTreeModel.accept(visitor, allowLoading)
      .onSuccess {
        // A null path means the visitor matched no node, so nothing is refreshed.
        if (it == null) return@onSuccess

        myTreeModel.refresh(listOf(it), structure)
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    selectCB(element, file, requestFocus)
  }

  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val callback = ActionCallback()
    // Only project view nodes with an id are searched in the tree. Other elements and nodes
    // without an id get a cancelled promise instead.
    val promise = (element as? ThinClientProjectViewNode)?.let { node ->
      when(node.id) {
        null -> Promises.cancelledPromise()
        else -> select(node.id!!, requestFocus)
      }
    } ?: Promises.cancelledPromise()

    promise.onSuccess {
      callback.setDone()
    }.onError {
      // If the search by id fails and there is no file, the callback is rejected. With a file, the
      // result of selecting the file through the select-in target settles the callback.
      if (file == null) {
        callback.setRejected()
        return@onError
      }

      selectInTarget.selectIn(myProject, file, requestFocus)
        .onSuccess { callback.setDone() }
        .onError { callback.setRejected() }
    }

    return callback
  }

  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
    val visitor = ThinClientTreeVisitor(binding.model, id)
    // The message is built inside the lambda, so the decoded parts are computed only when debug
    // logging is on.
    LOG.debug {
      "${decodeString(-2086503330 - -4434, 2086503330 - 8285, 131544171856160L.toInt())}$id${decodeString(-2086503330 - -4435, 2086503330 - 8372, 131544171856160L.toInt())}$requestFocus"
    }
    return select(visitor, requestFocus)
  }

  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    // Expands the tree along the visitor's path as nodes load. The returned promise is the same
    // one, with selection attached as a success handler.
    val promise = TreeUtil.promiseMakeVisible(tree, visitor)

    return promise.onSuccess {
      // The promise can succeed with no path when nothing matched, and then the selection is left
      // unchanged.
      if (it == null) return@onSuccess

      TreeUtil.selectPath(tree, it)

      if (requestFocus) tree.requestFocus()
    }
  }

  private fun getSelectedNodes(): Array<AbstractTreeNode<*>> {
    return super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()
  }

  private fun getSelectedVirtualFiles(): Array<VirtualFile> {
    // Nodes that are not project view nodes, and nodes with no virtual file, are dropped, so the
    // result may be shorter than the selection.
    return getSelectedNodes()
      .map { (it as? ThinClientProjectViewNode)?.virtualFile }
      .filterNotNull()
      .toTypedArray()
  }

}
