package com.intellij.cwm.plugin.common.control

/** The colors that tell the users apart, by bucket number. */
object CodeWithMeColors {
  private const val BUCKET_COUNT = 8

  /** The bucket that the name hashes to, or the next one that no other user holds (the hashed one when all are taken). */
  fun calculateColorBucketForUser(userName: String, occupiedBuckets: List<Int>): Int {
    val start = Math.floorMod(userName.hashCode(), BUCKET_COUNT)
    return (0 until BUCKET_COUNT).map { (start + it) % BUCKET_COUNT }.firstOrNull { it !in occupiedBuckets } ?: start
  }
}
