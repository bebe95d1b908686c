// Stand-in for the IDE platform's ArrayUtil: plain array helpers.
package com.intellij.util

object ArrayUtil {
  @JvmStatic fun toStringArray(collection: Collection<String>?): Array<String> = collection?.toTypedArray() ?: emptyArray()
}
