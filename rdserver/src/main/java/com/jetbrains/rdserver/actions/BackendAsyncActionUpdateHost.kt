/*
 * Turns the cached results of a suspending action update session into models: action
 * presentations, group child lists, and lists of inline actions attached to presentations.
 * dumpUpdateSessionCaches walks the session caches, gives each action an id, sorts entries by
 * cache key into those lists, then fetches presentations for groups that had children cached but
 * no presentation. When a target group is given, checkResultForTargetGroup logs errors if the
 * result does not cover it. Cache keys and log texts come from decodeString, which reads strings
 * that unpackStrings builds once when the file is initialized.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Per-position masks applied while unpacking the encoded string blocks.
private val BLOCK_MASKS = intArrayOf(34, 115, 99, 43, 10, 78, 45)

// Key table selected by the first character of an encoded string.
private val STRING_KEYS = intArrayOf(
  85, 157, 136, 138, 70, 203, 225, 200, 95, 111,
  98, 67, 77, 94, 86, 211, 151, 9, 249, 172,
  41, 134, 154, 193, 106, 233, 120, 183, 110, 141,
  251, 222, 126, 180, 235, 137, 38, 195, 108, 194,
  202, 207, 170, 64, 93, 162, 87, 27, 43, 44,
  100, 237, 71, 22, 10, 167, 12, 216, 247, 36,
  139, 169, 8, 123, 35, 144, 177, 19, 149, 250,
  181, 125, 97, 7, 166, 241, 239, 227, 213, 135,
  226, 150, 65, 234, 148, 173, 37, 160, 171, 185,
  159, 238, 32, 236, 198, 29, 214, 68, 156, 103,
  212, 52, 121, 79, 0, 109, 54, 2, 204, 179,
  15, 34, 112, 127, 176, 252, 218, 199, 83, 163,
  39, 232, 165, 3, 53, 122, 205, 129, 61, 113,
  58, 124, 140, 130, 16, 117, 230, 240, 131, 24,
  104, 254, 6, 99, 255, 46, 175, 114, 217, 243,
  143, 158, 102, 78, 92, 253, 118, 57, 128, 42,
  26, 196, 18, 184, 89, 4, 201, 73, 223, 59,
  206, 187, 133, 48, 191, 30, 82, 40, 228, 178,
  74, 49, 45, 164, 25, 107, 231, 246, 31, 80,
  188, 146, 72, 161, 244, 132, 186, 75, 115, 152,
  91, 242, 248, 63, 76, 56, 197, 209, 221, 190,
  90, 62, 55, 23, 220, 81, 66, 147, 145, 17,
  119, 33, 215, 182, 84, 13, 224, 51, 96, 189,
  1, 5, 14, 210, 116, 168, 155, 142, 208, 47,
  105, 101, 28, 192, 229, 88, 69, 153, 60, 174,
  245, 219, 20, 11, 21, 50,
)

// Encoded strings, unpacked from two blocks with their own keys; decoded lazily on first use.
private val encodedStrings: Array<String?> = unpackStrings()
/**
 * Holds decoded results by slot. A null entry means that slot has not been decoded yet.
 */
private val decodedStrings = arrayOfNulls<String>(17)

internal val LOG: Logger = Logger.getInstance(BackendAsyncActionHost::class.java)

/**
 * Top-level initializers run in the order they appear in the file, so this decode works only
 * because encodedStrings and decodedStrings are declared above it.
 */
internal val CompositeIdWrapperGroupKey: Key<List<AnAction>> =
  Key.create(decodeString(-1492568, -1493289, 91134909567857L.toInt()))

/**
 * Returns, in order: presentations, group children, and inline-action lists keyed by the id of the
 * action that owns them.
 */
suspend fun dumpUpdateSessionCaches(
  updateSession: SuspendingUpdateSession,
  session: ClientAppSession,
  converter: BackendActionConverter,
  options: BackendActionConverter.Options,
  targetGroup: ActionGroup?,
): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {

  // The holder is only the last fallback for ids; it is fetched as a service before the cache walk
  // begins.
  val holder = (session as ComponentManagerEx).getServiceAsync(DynamicActionsIdHolder::class.java)
  // Ids that already have a presentation, so the later pass only fills the missing ones.
  val usedIds = HashSet<String>()
  // Lets the later pass find the group behind a children entry again. If two groups share an id,
  // the last one visited wins.
  val groupIdToInstance = HashMap<String, AnAction>()
  val presentations = ArrayList<ActionIdAndPresentationModel>()
  val groupChildren = ArrayList<GroupIdAndChildrenModel>()
  val extendedResults = ArrayList<GroupIdAndChildrenModel>()

  (updateSession as SuspendingUpdateSessionInternal).visitCaches { action, key, value ->
    if (action is Separator) return@visitCaches
    // Skipped actions produce no entry in any of the three lists.
    if (action is EmptyAction) return@visitCaches
    if (action is CompositeIdWrapperGroup) return@visitCaches
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) {
      return@visitCaches
    }

    // The id is chosen in this order: the provider's id, then the action's merge id, then an id
    // generated by the holder.
    val id = BackendActionIdProvider.getId(action, session)
                ?: (action as? ActionWithMergeId)?.mergeId
                ?: holder.getOrCreateId(action)

    // The key is compared by equality with the decoded strings. A key that matches neither branch
    // is ignored.
    val seed = 89226625409954L.toInt()
    when (key) {
      decodeString(-1320187521, 1320187211, seed) -> {
        val presentation = value as Presentation
        val presentationModel = toModel(presentation, action)
        presentations.add(ActionIdAndPresentationModel(id, presentationModel))
        usedIds.add(id)
        val inlineActionsList = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS)
        // A missing or non-list property ends this entry here, after its presentation has already
        // been recorded.
        if (inlineActionsList !is List<*>) return@visitCaches
        @Suppress("UNCHECKED_CAST")
        inlineActionsList as List<AnAction>
        // Inline actions for which the converter returns null are dropped, so the list can be
        // shorter than the property.
        extendedResults.add(GroupIdAndChildrenModel(id, buildList {
          for (inlineAction in inlineActionsList) {
            add(converter.createModel(inlineAction, options))
          }
        }.filterNotNull()))
      }
      decodeString(-1320187528, 1320178297, seed) -> {
        @Suppress("UNCHECKED_CAST")
        val children: List<AnAction> = value as List<AnAction>
        groupChildren.add(GroupIdAndChildrenModel(id, buildList {
          for (child in children) {
            // FrontendOnly children become null and are filtered out, so they never appear among a
            // group's children.
            val registration = if ((child as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) null else converter.createModel(child, options)
            add(registration)
          }
        }.filterNotNull()))
        groupIdToInstance[id] = action
      }
    }
  }
  // For example, a group whose children were cached but whose presentation was not gets exactly
  // one extra presentation appended. getValue cannot fail here, because every children entry was
  // added together with its map entry.
  coroutineScope {
    groupChildren.filter { it.id !in usedIds }.map { actionChildren ->
      async {
        val group = groupIdToInstance.getValue(actionChildren.id)
        val presentation = updateSession.presentation(group)
        ActionIdAndPresentationModel(actionChildren.id, toModel(presentation, group))
      }
    }.awaitAll().toCollection(presentations)
  }
  // This runs only after the gap-filling pass, so the presentations it checks are complete.
  targetGroup?.let { checkResultForTargetGroup(targetGroup, session, presentations, groupChildren, groupIdToInstance) }
  return Triple(presentations, groupChildren, extendedResults)
}

/**
 * Only logs. It neither throws nor changes the lists it is given.
 */
private fun checkResultForTargetGroup(
  targetGroup: ActionGroup,
  session: ClientAppSession,
  presentations: List<ActionIdAndPresentationModel>,
  children: List<GroupIdAndChildrenModel>,
  childrenMap: HashMap<String, AnAction>,
) {
  val seed = 101658525144876L.toInt()

  // When both lists are empty, a single error naming the group's class and id is logged, and no
  // further check runs.
  if (presentations.isEmpty() && children.isEmpty()) {
    val targetGroupId = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    val targetGroupClassName = targetGroup.javaClass.name
    LOG.error(decodeString(944242169, 944225685, seed) + targetGroupClassName + decodeString(944242174, 944218259, seed) + targetGroupId)
    return
  }
  // A wrapper group is checked through its member actions. Any other group is checked as itself.
  val members = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)

  // Only members that are groups and have no children entry count as missing. Their ids are joined
  // with a decoded separator.
  val missing = members
    .asSequence()
    .filterIsInstance<ActionGroup>()
    .mapNotNull {
      BackendActionIdProvider.getId(it, session).takeIf { id ->
        childrenMap[id] == null
      }
    }.joinToString(decodeString(944242172, 944235883, seed))

  if (missing.isNotEmpty()) LOG.error(decodeString(944242173, 944233430, seed) + missing)
}

/**
 * Chunks are stored in the order they are read. The count continues across blocks, so the second
 * block's strings follow the first block's.
 */
private fun unpackStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(17)
  var count = 0
  // Each block holds chunks; the first chunk length is fixed, later ones are prefixed by a length character.
  for ((block, firstLength, blockKey) in listOf(Triple("", 87, 104), Triple("", 26, 20))) {
    var position = 0
    var chunkLength = firstLength
    while (true) {
      val chars = block.substring(position, position + chunkLength).toCharArray()
      for (i in chars.indices) {
        // The mask used depends on the position within the chunk, so the masks repeat every seven
        // characters.
        chars[i] = (chars[i].code xor (blockKey xor BLOCK_MASKS[i % 7])).toChar()
      }
      strings[count++] = String(chars).intern()
      position += chunkLength
      if (position >= block.length) break
      // The length-prefix character is read raw and is not unmasked, then skipped over.
      chunkLength = block[position].code
      position++
    }
  }
  return strings
}

private fun decodeString(index: Int, key: Int, seed: Int): String {
  // Only the low 16 bits are kept. The result must land inside the unpacked array, otherwise
  // indexing fails.
  val slot = (index xor seed xor 0x6ad6) and 0xffff
  decodedStrings[slot]?.let { return it }
  // The !! throws if this slot was never filled by unpackStrings.
  val chars = encodedStrings[slot]!!.toCharArray()
  // The first encoded character picks the shift, so strings with different first characters get
  // different starting keys.
  val shift = STRING_KEYS[chars[0].code and 0xff]
  val mixed = key xor seed
  var evenKey = (mixed and 0xff) - shift
  // Wraps the key into the range 0 to 255. For example, a low byte of 10 with a shift of 30 gives
  // -20, which becomes 236.
  if (evenKey < 0) evenKey += 256
  var oddKey = ((mixed and 0xffff) ushr 8) - shift
  if (oddKey < 0) oddKey += 256
  // Even and odd positions use separate rolling keys fed by the decoded characters.
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor evenKey).toChar()
      // The key is rotated right by three bits within one byte, then mixed with the character just
      // decoded. Each even-position character therefore depends on the ones before it, so decoding
      // must run front to back.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
    } else {
      chars[i] = (chars[i].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  // Later calls that resolve to the same slot return this cached string without decoding again.
  decodedStrings[slot] = decoded
  return decoded
}
