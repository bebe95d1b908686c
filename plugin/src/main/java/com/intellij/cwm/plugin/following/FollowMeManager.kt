/*
 * Tracks the users of a shared session and who follows whom, all as reactive maps keyed by client
 * id. registerUser adds a user model, its properties and a color bucket, and ties the properties'
 * connected flag to that user's connectable entry; the lifetime passed in undoes all of it and
 * drops every follow link to or from the user. registerFollower keeps one target per follower and,
 * when the target already follows a third user, points the link there and reports it through
 * onFollowingRetargeted. Lookups and changes first call the subclass's thread check. Log and error
 * texts come from an encoded table that the companion decodes lazily.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

/**
 * The constructor lifetime bounds only the flow from users into connectable users; each user's own
 * data lives as long as the lifetime given to registerUser.
 */
abstract class FollowMeManager(private val lifetime: Lifetime) {
  private val myUsers = ViewableMap<ClientId, RdUserModel>()
  private val myUserProperties = ViewableMap<RdUserId, RdUserProperties>()
  /**
   * Maps a follower to the one user it follows, so registering a new target replaces the old link.
   */
  private val myFollowers = ViewableMap<ClientId, ClientId>()

  private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>()

  val telephonyUsersCounter = OptProperty(0)

  init {
    // Every registered user gets a connectable counterpart, connected by default
    myUsers.flowInto(lifetime, myConnectableUsers) { user -> ConnectableUser(user, Property(true)) }
  }

  // Color buckets taken by registered users
  private val occupiedColorBuckets = mutableListOf<Int>()

  val users: IViewableMap<ClientId, RdUserModel>
    get() = myUsers

  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers
  /**
   * Builds a filtered copy from the connected values at call time; unlike connectableUsers it does
   * not update when a flag later changes.
   */
  val connectedUsers: Map<ClientId, ConnectableUser>
    get() {
      return myConnectableUsers.toMap().filter { it.value.connected.value }
    }

  val userProperties: IViewableMap<RdUserId, RdUserProperties>
    get() = myUserProperties
  val followers: IViewableMap<ClientId, ClientId>
    get() = myFollowers

  protected abstract fun assertIsDispatchThread()
  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  /**
   * registerUser asserts the id is new, so registering the host a second time trips that check
   * when assertions are enabled.
   */
  protected fun initializeHostUser(lifetime: Lifetime) {
    registerUser(lifetime, ClientId.localId, BackendUserSettings.hostUserName)
  }

  fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
    assertIsDispatchThread()
    // The check, like every assert here, runs only when JVM assertions are enabled.
    assert(!users.containsKey(clientId)) {
      decryptString(-996000930 - -14944, 996000930 - 12859, 105820400235193L.toInt()) + clientId
    }

    // Assign a color for the user (released when the lifetime terminates)
    val colorBucket = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    // The list may hold the same bucket twice; remove on termination drops one occurrence, so each
    // user releases only its own claim.
    occupiedColorBuckets.add(colorBucket)

    val userId = RdUserId(clientId.value)

    // Create RdUserProperties for the user and bind its connected property to the ConnectableUser event
    val userProperties = RdUserProperties()
    // Only the entry whose client id value matches this user is bound, and the binding ends when
    // that entry's lifetime ends.
    connectableUsers.view(lifetime) { connectableUserLifetime, event ->
      if (event.key.value == userId.clientIdValue) {
        event.value.connected.flowInto(connectableUserLifetime, userProperties.connected)
      }
    }
    // Properties are stored before the user model, so a listener on users that reacts to the new
    // user can already find its properties.
    myUserProperties[userId] = userProperties

    // Create RdUserModel and add it into myUsers map
    myUsers[clientId] = RdUserModel(userId, userName, colorBucket)

    LOG.debug {
      decryptString(-996000930 - -14945, 996000930 + 2961, 105820400235193L.toInt()) + userName +
      decryptString(-996000930 - -14942, -996000930 - -13029, 105820400235193L.toInt()) + clientId.value
    }

    // Runs when the lifetime given to this call ends and undoes each registration step.
    lifetime.onTermination {
      assertIsDispatchThread()
      assert(users.containsKey(clientId)) {
        decryptString(710923680 + 34991, 710923680 + 42650, 92414100347217L.toInt()) + clientId.value
      }

      LOG.debug {
        decryptString(710923680 + 34988, 710923680 + 14791, 92414100347217L.toInt()) + userName +
        decryptString(710923680 + 34989, -710923680 - 17258, 92414100347217L.toInt()) + clientId.value
      }

      occupiedColorBuckets.remove(colorBucket)
      myUsers.remove(clientId)
      myUserProperties.remove(userId)
      myFollowers.remove(clientId)
      // Iterates over a copied list of pairs, so removing links inside the loop does not change
      // the collection being walked; this drops every link whose target is the departing user.
      for (entry in followers.toList()) {
        if (entry.second == clientId) {
          myFollowers.remove(entry.first)
        }
      }
    }
  }

  /**
   * Throws IllegalStateException for an unknown id, while getUserProperties(RdUserId) returns null
   * instead.
   */
  fun getUser(clientId: ClientId): RdUserModel {
    assertIsDispatchThread()
    return users[clientId]
           ?: error(decryptString(155186880 - 38860, 155186880 - 46203, 53059870824959L.toInt()) + clientId)
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()
    return userProperties[rdUserId]
  }

  @Deprecated("Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    assertIsDispatchThread()
    return userProperties[RdUserId(clientId.value)]
           ?: error(decryptString(-1599971490 - -8809, -1599971490 + 40497, 137023941592782L.toInt()) + clientId)
  }

  /**
   * Redirects one step only. If A follows B and C now follows A, C ends up following B and
   * onFollowingRetargeted(B, C, A's model) fires. If B follows A and A now follows B, the link A
   * to B stays, leaving the two in full sync.
   */
  fun registerFollower(who: ClientId, whom: ClientId) {
    assertIsDispatchThread()
    assert(who != whom) { decryptString(1806144600 + 8620, -1806144600 - 4248, 51005225464074L.toInt()) + who }

    // Both lookups throw for unregistered ids before any link is written.
    val whoUser = this.getUser(who)
    val whomUser = this.getUser(whom)

    LOG.info(decryptString(1806144600 + 8623, 1806144600 + 12622, 51005225464074L.toInt()) + whoUser.name +
             decryptString(1806144600 + 8622, 1806144600 + 24103, 51005225464074L.toInt()) + who +
             decryptString(1806144600 + 8641, -1806144600 - 12570, 51005225464074L.toInt()) + whomUser.name +
             decryptString(1806144600 + 8640, -1806144600 - 17855, 51005225464074L.toInt()) + whom)

    // Check whom the followed user is following
    val followee = followers[whom]
    // Written before the mutual check, so the early return still leaves who following whom.
    myFollowers[who] = whom

    // If the followed user follows someone, redirect to that user
    if (followee != null) {
      if (followee == who) {  // The followed user already follows who
        return
      }

      // Overwrites the link just set, so listeners on followers see two changes for this call.
      myFollowers[who] = followee
      onFollowingRetargeted(followee, who, whomUser)
    }
  }

  /**
   * Throws for an unregistered user; removing a link that does not exist changes nothing.
   */
  fun unregisterFollower(who: ClientId) {
    assertIsDispatchThread()
    val whoUser = this.getUser(who)

    LOG.info(decryptString(359787150 - 1432, 359787150 - 19554, 122655316255718L.toInt()) + whoUser.name +
             decryptString(359787150 - 1437, -359787150 - 3681, 122655316255718L.toInt()) + who +
             decryptString(359787150 - 1438, -359787150 - -2371, 122655316255718L.toInt()))
    myFollowers.remove(who)
  }

  fun isHostFollowingClient(whom: ClientId): Boolean {
    return isFollowing(ClientId.localId, whom)
  }

  fun isClientFollowingHost(who: ClientId): Boolean {
    return isFollowing(who, ClientId.localId)
  }

  fun isFollowing(who: ClientId, whom: ClientId): Boolean {
    // A user who follows no one maps to null here, so the result is false for every target.
    return followers[who] == whom
  }

  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    // Both directions must be set, the state registerFollower's early return produces.
    return isFollowing(user1, user2) && isFollowing(user2, user1)
  }

  fun isFullSyncBetweenHostAndClient(client: ClientId): Boolean {
    return isFollowing(ClientId.localId, client) && isFollowing(client, ClientId.localId)
  }

  fun getFollowers(whom: ClientId): List<ClientId> {
    // Linear scan over every link; the order of the result follows the map's iteration order.
    return followers.entries
      .filter {
        it.value == whom
      }
      .map {
        it.key
      }
      .toList()
  }

  fun getFollowersWithoutHost(whom: ClientId): List<ClientId> {
    return getFollowers(whom).filterNot { it == ClientId.localId }.toList()
  }

  companion object {
    // Strings are kept encrypted in two blobs of length-prefixed chunks and decoded on first use
    private val STRING_TABLE: Array<String?> = loadStringTable()
    /**
     * Caches decoded results per index, sized like the table.
     */
    private val decodedStrings = arrayOfNulls<String>(33)

    private val LOG = logger<FollowMeManager>()

    fun getInstance(project: Project): FollowMeManager = project.service()

    private fun loadStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(33)
      // The second blob is written into the slots that follow the first blob's chunks.
      val count = readStringChunks("", 8, 16, table, 0)
      readStringChunks("", 13, 54, table, count)
      return table
    }

    /**
     * Returns the next free slot. Each char is XORed with key xor a mask chosen by its position
     * mod 7; for example, with key 16 the char at position 8 uses mask 98 and is XORed with 114.
     */
    private fun readStringChunks(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          val mask = when (j % 7) {
            0 -> 27
            1 -> 98
            2 -> 15
            3 -> 46
            4 -> 118
            5 -> 6
            else -> 44
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
        }
        table[count++] = String(chars).intern()
        position += length
        if (position >= blob.length) {
          return count
        }
        // The next chunk's length is stored in the char before it
        length = blob[position].code
        position++
      }
    }

    /**
     * Indexed by the low byte of a table entry's first char, so it holds 256 entries.
     */
    private val STRING_KEY_SHIFTS = intArrayOf(
      128, 41, 232, 99, 160, 109, 19, 58, 48, 47,
      150, 1, 193, 173, 206, 189, 112, 183, 179, 39,
      125, 130, 89, 44, 214, 188, 68, 124, 244, 52,
      83, 110, 239, 212, 223, 17, 28, 80, 25, 148,
      20, 8, 205, 241, 96, 228, 229, 122, 126, 240,
      248, 100, 220, 51, 221, 196, 159, 254, 180, 116,
      15, 50, 182, 13, 40, 85, 86, 136, 233, 224,
      154, 158, 152, 225, 129, 71, 245, 7, 253, 72,
      103, 174, 234, 69, 143, 227, 186, 142, 74, 157,
      120, 219, 140, 177, 178, 132, 138, 231, 60, 226,
      249, 56, 42, 43, 199, 111, 91, 198, 37, 12,
      113, 195, 247, 93, 166, 184, 168, 18, 118, 250,
      121, 10, 153, 134, 98, 21, 243, 192, 55, 61,
      213, 84, 217, 94, 9, 139, 215, 31, 6, 70,
      77, 107, 101, 187, 32, 38, 64, 11, 59, 87,
      63, 236, 33, 141, 137, 146, 209, 164, 2, 53,
      36, 210, 90, 117, 4, 79, 0, 185, 54, 88,
      35, 200, 95, 82, 5, 176, 237, 67, 24, 3,
      106, 194, 208, 162, 26, 181, 238, 131, 163, 165,
      102, 218, 62, 203, 57, 161, 46, 147, 45, 30,
      169, 78, 29, 23, 144, 255, 156, 151, 201, 172,
      204, 92, 252, 66, 105, 16, 75, 167, 197, 65,
      135, 123, 246, 97, 242, 108, 207, 22, 133, 155,
      114, 171, 202, 235, 49, 76, 222, 211, 73, 127,
      149, 175, 81, 14, 216, 34, 190, 27, 119, 104,
      145, 191, 170, 230, 251, 115
    )

    private fun decryptString(tag: Int, seed: Int, key: Int): String {
      // The low 16 bits must fall within 0..32, the size of both arrays, or the lookup throws.
      val index = (tag xor key xor 0xffffc703.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = STRING_TABLE[index]!!.toCharArray()
        // Read from the still-encoded first char, which the loop then decodes like the rest.
        val shift = STRING_KEY_SHIFTS[chars[0].code and 0xff]
        val mixed = seed xor key
        // Negative differences wrap into 0..255; a low byte of 10 with shift 40 gives -30, then
        // 226.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and mixes in the decoded char, so each char depends
            // on the earlier chars of the same parity; key 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Later calls with the same index return this cached string without decoding again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
