/*
 * Builds a remote popup-menu model for one editor's intention list and answers the client's
 * execute, preview and submenu-expand requests against it. createModel turns each supported cached
 * intention into a model item with a fresh integer id and records the id-to-action mapping in
 * itemsById and actionsById. The handlers it registers later resolve the ids that the client sends
 * back through those maps. An item's option actions become child items, and expanding a submenu
 * builds a separate submenu model that reuses the same execute path. The companion object unpacks
 * string constants at class initialisation and decodes each one on first use; the shown code
 * passes them only to log messages.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdExpandSubmenuRequest
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

import javax.swing.Icon

/**
 * Entries are added to the two maps during conversion and never removed, so they live as long as
 * this menu object. Their keys are the ids that idCounter hands out.
 */
internal class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {
  /**
   * Only the cached-intention conversion path writes here, so preview offsets and submenu
   * expansion resolve only top-level items. Child items built from plain IntentionAction lists are
   * missing from this map.
   */
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()
  /**
   * Every converted item is stored here, top-level and child alike, which is why executeItem can
   * run any visible item.
   */
  private val actionsById = mutableMapOf<Int, IntentionAction>()

  /**
   * The items are converted, and the id maps filled, before any handler is registered. isPrepared
   * is set only after the items and all three handlers are in place. Only the expandSubmenu
   * subscription is bound to the given lifetime; execute and preview receive their own lifetime on
   * each call.
   */
  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    model.items.set(RdPopupMenuModelItems(convertItems(cachedIntentions, session), 0, 0))

    model.executeItem.setSuspendPreserveClientId { lt, id -> executeItem(lt, id) }
    model.previewItem.setSuspendPreserveClientId { lt, id -> previewItem(lt, id) }
    model.expandSubmenu.viewNotNull(lifetime) { lt, req -> onExpandSubmenu(lt, req) }

    model.isPrepared.set(true)

    return model
  }

  /**
   * Returns true when the id is unknown or the lifetime, project or editor is already gone.
   * Returns false when the action cannot run in the current indexing (dumb) state or when the
   * editor has no PSI file. Otherwise it returns the result of the UI-marker wrapper. Hints are
   * hidden before any of these checks, so they disappear even when nothing runs.
   */
  private suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return true

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return false

    // The read action waits for committed documents, so the action is invoked against PSI that
    // matches the editor text.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false

    // The marker token comes from the action itself, and the invocation runs inside it.
    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
      // The non-cancelable section keeps a cancellation from interrupting the action partway
      // through its edit.
      Cancellation.withNonCancelableSection().use { ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text) }
    }
  }

  /**
   * Returns null in every failure case: an unknown id, a dead lifetime, project or editor, an
   * action not usable in the dumb state, a missing PSI file, or a preview that cannot be
   * converted. The file lookup and the preview computation share one read action.
   */
  private suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return null

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return null

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null

      // Child items are stored only in actionsById, so for them this falls back to -1. A top-level
      // item passes its cached fix offset.
      val offset = itemsById[id]?.fixOffset ?: -1
      val info = IntentionPreviewComputable(session.project, action, file, editor, offset).call()
      val rdInfo = info.toRd()
      // A null conversion result is only traced, together with the preview's class name and value,
      // and the caller receives null.
      if (rdInfo == null) {
        LOG.trace {
          decode(-73792410 - 23031, -73792410 - 10720, 98758551819345L.toInt()) + info.javaClass.simpleName +
          decode(-73792410 - 23032, 73792410 + 5786, 98758551819345L.toInt()) + info
        }
      }
      rdInfo
    }
  }

  /**
   * An unknown item id is logged at debug level and the request's submenu stays unset. Otherwise
   * the item's option actions become a new submenu model that has only an execute handler, so
   * submenu items use the same id lookup as the main menu.
   */
  private fun onExpandSubmenu(lifetime: Lifetime, expandRequest: RdExpandSubmenuRequest) {
    val item = itemsById[expandRequest.expandedItem] ?: run {
      LOG.debug(decode(-234353160 + -(-2565).toChar().code, 234353160 + (-16882).toChar().code, 79560208607681L.toInt()) + expandRequest.expandedItem)
      return
    }
    LOG.debug(decode(-234353160 + -(-2539).toChar().code, -234353160 + -(-16113).toChar().code, 79560208607681L.toInt()) + expandRequest.expandedItem)

    val submenuModel = RdPopupSubmenuModel(null, true, true)
    submenuModel.items.set(RdPopupMenuModelItems(convertItems(item.optionActions, session), 0, 0))

    submenuModel.executeItem.setSuspendPreserveClientId { lt, itemId -> executeItem(lt, itemId) }
    submenuModel.isPrepared.set(true)

    expandRequest.submenu.set(submenuModel)
  }

  /**
   * Filters unsupported actions first, so filtered actions never receive an id. Each surviving
   * item gets its icon from the cached intentions and a kind from getKind.
   */
  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions
      .filter { isSupported(it.action, session) }
      .map {
        convertItem(it, cachedIntentions.getIcon(it), getKind(cachedIntentions, it), session)
      }
  }

  /**
   * The first list that contains the action decides the kind. For example, an action found in both
   * errorFixes and intentions is reported as ErrorFix, and one found in none of the lists becomes
   * Other.
   */
  private fun getKind(cachedIntentions: CachedIntentions, action: IntentionActionWithTextCaching) = when (action) {
    in cachedIntentions.errorFixes -> RdPopupMenuItemKind.ErrorFix
    in cachedIntentions.inspectionFixes -> RdPopupMenuItemKind.InspectionFix
    in cachedIntentions.intentions -> RdPopupMenuItemKind.Intention
    in cachedIntentions.gutters -> RdPopupMenuItemKind.Gutter
    in cachedIntentions.notifications -> RdPopupMenuItemKind.Notification
    else -> RdPopupMenuItemKind.Other
  }

  private fun convertItem(item: IntentionActionWithTextCaching, icon: Icon?, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val itemId = idCounter.incrementAndGet()
    itemsById[itemId] = item
    val action = item.action
    actionsById[itemId] = action
    return doConvertItem(action, itemId, icon, item.optionActions, kind, session)
  }

  /**
   * Delegates are unwrapped first, so a wrapped PriorityAction keeps its priority. Actions that
   * are not PriorityAction give null, and the item is sent without a priority.
   */
  private fun getPriority(intention: IntentionAction): RdPopupMenuItemPriority? =
    (IntentionActionDelegate.unwrap(intention) as? PriorityAction ?: return null).priority.let {
      when (it) {
        PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
        PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
        PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
        PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
        PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
      }
    }

  /**
   * Only intentions that are also AnAction instances can carry an action id. ActionManager may
   * still return null for one that is not registered.
   */
  private fun tryGetActionId(intention: IntentionAction): String? {
    if (intention is AnAction) {
      return ActionManager.getInstance().getId(intention)
    }
    return null
  }

  /**
   * The controller session sees every action. Any other session loses RunInspectionIntention and
   * keeps everything else.
   */
  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession) =
    when {
      projectSession.isController -> true
      action is RunInspectionIntention -> false
      else -> true
    }

  /**
   * Children are converted with an empty child list, so nesting stops one level below a top-level
   * item.
   */
  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> =
    intentions.filter { isSupported(it, session) }.map { convertItem(it, emptyList(), session) }

  /**
   * The icon comes only from Iconable intentions and is requested with flags 0. The kind is always
   * Other, and the item goes into actionsById but not itemsById.
   */
  private fun convertItem(intention: IntentionAction, children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    val icon = when (intention) {
      is Iconable -> intention.getIcon(0)
      else -> null
    }
    val itemId = idCounter.incrementAndGet()
    actionsById[itemId] = intention
    return doConvertItem(intention, itemId, icon, children, RdPopupMenuItemKind.Other, session)
  }

  /**
   * Customizable properties are sent only for CustomizableIntentionAction. Only the first string
   * presentation of the shortcut set is shown. Children are converted recursively through the list
   * overload, which also registers their ids, and the has-children flag comes from
   * children.isNotEmpty().
   */
  private fun doConvertItem(intention: IntentionAction, itemId: Int, icon: Icon?, children: List<IntentionAction>, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val customizableProps = when (intention) {
      is CustomizableIntentionAction -> RdCustomizableIntentionActionProperties(intention.isShowIcon, intention.isSelectable, intention.isShowSubmenu, intention.tooltipText)
      else -> null
    }
    return RdPopupMenuModelItem(itemId, icon?.toModel(), null, intention.text.toRichAttributedText(),
                                IntentionActionWithTextCaching.getShortcutSet(intention)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
                                tryGetActionId(intention), null, null, false, true, children.isNotEmpty(), false,
                                convertItems(children, session), kind, getPriority(intention), customizableProps)
  }

  companion object {
    // The flags that the mod command executor checks: the menu is enabled, the guard is off
    val isEnabled: Boolean get() = true
    val isGuard: Boolean get() = false

    // Encoded string constants, decoded lazily by decode()
    private val encodedStrings: Array<String?>
    /**
     * Both arrays have 20 slots. encodedStrings holds the unpacked pool, and decodedStrings caches
     * results by the same slot index.
     */
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(20)
      // decodePool returns the next free slot, so the second pool continues where the first one
      // stopped instead of overwriting it.
      val count = decodePool("", 7, 14, strings, 0)
      decodePool("", 31, 53, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(20)
    }

    // Splits a pool into length-prefixed chunks and unmasks each one; returns the next free slot
    private fun decodePool(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
      var count = start
      var chunkLength = firstLength
      var pos = -1
      while (true) {
        pos++
        val chars = data.substring(pos, pos + chunkLength).toCharArray()
        for (i in chars.indices) {
          // The mask repeats every 7 chars by position within the chunk, and each char is XORed
          // with key xor mask.
          val mask = when (i % 7) {
            0 -> 19
            1 -> 33
            2 -> 49
            3 -> 93
            4 -> 40
            5 -> 27
            else -> 3
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        out[count++] = String(chars).intern()
        pos += chunkLength
        // Stops after the chunk that ends at or beyond the end of the data and returns the slot
        // after the last one written.
        if (pos >= data.length) return count
        chunkLength = data[pos].code
      }
    }

    // Decodes a string constant on first use and caches it
    private fun decode(id: Int, key: Int, seed: Int): String {
      // The slot is taken from the low 16 bits of id xor seed xor a fixed constant. Callers must
      // pass values that land below 20, or the array access fails.
      val slot = (id xor seed xor 0xfffffe2c.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The shift is looked up from the low byte of the encoded string's first char.
        val shift = when (chars[0].code and 0xff) {
          0 -> 230; 1 -> 99; 2 -> 148; 3 -> 142; 4 -> 143; 5 -> 51; 6 -> 19; 7 -> 24
          8 -> 61; 9 -> 163; 10 -> 147; 11 -> 45; 12 -> 191; 13 -> 167; 14 -> 41; 15 -> 126
          16 -> 39; 17 -> 81; 18 -> 62; 19 -> 82; 20 -> 114; 21 -> 57; 22 -> 176; 23 -> 64
          24 -> 215; 25 -> 153; 26 -> 25; 27 -> 63; 28 -> 151; 29 -> 53; 30 -> 139; 31 -> 156
          32 -> 11; 33 -> 149; 34 -> 158; 35 -> 109; 36 -> 249; 37 -> 108; 38 -> 196; 39 -> 93
          40 -> 71; 41 -> 185; 42 -> 121; 43 -> 205; 44 -> 130; 45 -> 55; 46 -> 105; 47 -> 77
          48 -> 52; 49 -> 98; 50 -> 182; 51 -> 180; 52 -> 235; 53 -> 232; 54 -> 37; 55 -> 86
          56 -> 174; 57 -> 73; 58 -> 110; 59 -> 241; 60 -> 171; 61 -> 100; 62 -> 115; 63 -> 95
          64 -> 107; 65 -> 224; 66 -> 203; 67 -> 236; 68 -> 165; 69 -> 103; 70 -> 16; 71 -> 255
          72 -> 122; 73 -> 69; 74 -> 223; 75 -> 208; 76 -> 28; 77 -> 244; 78 -> 14; 79 -> 138
          80 -> 5; 81 -> 10; 82 -> 79; 83 -> 4; 84 -> 135; 85 -> 66; 86 -> 119; 87 -> 253
          88 -> 137; 89 -> 31; 90 -> 193; 91 -> 197; 92 -> 225; 93 -> 116; 94 -> 173; 95 -> 200
          96 -> 189; 97 -> 228; 98 -> 229; 99 -> 218; 100 -> 231; 101 -> 178; 102 -> 209; 103 -> 222
          104 -> 34; 105 -> 7; 106 -> 136; 107 -> 58; 108 -> 144; 109 -> 35; 110 -> 117; 111 -> 154
          112 -> 22; 113 -> 146; 114 -> 245; 115 -> 172; 116 -> 175; 117 -> 187; 118 -> 195; 119 -> 113
          120 -> 179; 121 -> 15; 122 -> 27; 123 -> 250; 124 -> 12; 125 -> 72; 126 -> 132; 127 -> 29
          128 -> 97; 129 -> 177; 130 -> 214; 131 -> 76; 132 -> 251; 133 -> 3; 134 -> 13; 135 -> 134
          136 -> 240; 137 -> 166; 138 -> 125; 139 -> 198; 140 -> 161; 141 -> 46; 142 -> 186; 143 -> 226
          144 -> 21; 145 -> 102; 146 -> 68; 147 -> 190; 148 -> 67; 149 -> 133; 150 -> 238; 151 -> 87
          152 -> 211; 153 -> 18; 154 -> 42; 155 -> 233; 156 -> 9; 157 -> 227; 158 -> 118; 159 -> 140
          160 -> 192; 161 -> 243; 162 -> 44; 163 -> 164; 164 -> 104; 165 -> 6; 166 -> 248; 167 -> 183
          168 -> 50; 169 -> 152; 170 -> 8; 171 -> 216; 172 -> 162; 173 -> 188; 174 -> 30; 175 -> 210
          176 -> 33; 177 -> 56; 178 -> 237; 179 -> 213; 180 -> 169; 181 -> 89; 182 -> 150; 183 -> 217
          184 -> 239; 185 -> 124; 186 -> 23; 187 -> 85; 188 -> 94; 189 -> 91; 190 -> 129; 191 -> 252
          192 -> 220; 193 -> 131; 194 -> 112; 195 -> 202; 196 -> 1; 197 -> 32; 198 -> 59; 199 -> 201
          200 -> 141; 201 -> 221; 202 -> 106; 203 -> 38; 204 -> 157; 205 -> 234; 206 -> 78; 207 -> 48
          208 -> 43; 209 -> 206; 210 -> 170; 211 -> 84; 212 -> 204; 213 -> 54; 214 -> 246; 215 -> 40
          216 -> 212; 217 -> 101; 218 -> 92; 219 -> 36; 220 -> 80; 221 -> 65; 222 -> 111; 223 -> 70
          224 -> 184; 225 -> 159; 226 -> 242; 227 -> 47; 228 -> 219; 229 -> 2; 230 -> 254; 231 -> 168
          232 -> 75; 233 -> 17; 234 -> 194; 235 -> 60; 236 -> 120; 237 -> 49; 238 -> 26; 239 -> 127
          240 -> 74; 241 -> 88; 242 -> 199; 243 -> 155; 244 -> 207; 245 -> 247; 246 -> 145; 247 -> 123
          248 -> 128; 249 -> 181; 250 -> 20; 251 -> 0; 252 -> 83; 253 -> 96; 254 -> 160
          else -> 90
        }
        // Two running keys come from the low byte and the second byte of key xor seed, each
        // reduced by the shift and wrapped into 0 to 255. For example, a low byte of 16 with a
        // shift of 20 gives -4, which becomes 252.
        val mixed = key xor seed
        var even = (mixed and 0xff) - shift
        if (even < 0) even += 256
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) odd += 256
        // Even and odd positions use separate keys. After each char, its key is rotated right by 3
        // within 8 bits and XORed with the just-decoded char, so every char depends on the earlier
        // chars of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Each slot is decoded only once. Later calls for the same slot return the cached string
        // whatever key and seed they pass.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
