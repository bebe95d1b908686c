/*
 * Computes which highlighters differ between two iterators that are walked in start-offset order,
 * and drains an iterator into a list. calculateDiff advances both iterators together like a merge:
 * unmatched items go to the removed or added list, and items with the same start are compared by
 * end offset and attribute keys.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData

var RangeHighlighter.textAttributesKeys: Array<TextAttributesKey>? by userData()

/**
 * Walks both iterators in document order and returns the items that exist only in the old one
 * and the items that exist only in the new one.
 */
fun <TOld, TNew> calculateDiff(oldHighlighterIterator: THighlighterIterator<TOld>, newHighlighterIterator: THighlighterIterator<TNew>): Pair<List<TOld>, List<TNew>> {
  val removed = ArrayList<TOld>()
  val added = ArrayList<TNew>()
  while (!oldHighlighterIterator.atEnd() || !newHighlighterIterator.atEnd()) {
    // An old item that starts before the current new item has no partner, so it counts as removed.
    while (!oldHighlighterIterator.atEnd() && (newHighlighterIterator.atEnd() || oldHighlighterIterator.start < newHighlighterIterator.start)) {
      removed.add(oldHighlighterIterator.current)
      oldHighlighterIterator.advance()
    }

    // A new item is added if it starts earlier, or starts at the same offset but ends sooner; for
    // example, new [5,8) is added before old [5,10).
    while (!newHighlighterIterator.atEnd() && (oldHighlighterIterator.atEnd() || oldHighlighterIterator.start > newHighlighterIterator.start || oldHighlighterIterator.end > newHighlighterIterator.end)) {
      added.add(newHighlighterIterator.current)
      newHighlighterIterator.advance()
    }

    // Once either side is exhausted, the outer loop flushes whatever remains on the other side.
    if (oldHighlighterIterator.atEnd() || newHighlighterIterator.atEnd()) continue

    // Here both starts are equal; a differing end or differing keys replaces the old item with the
    // new one.
    if (oldHighlighterIterator.start != newHighlighterIterator.start ||
        oldHighlighterIterator.end != newHighlighterIterator.end ||
        !oldHighlighterIterator.textAttributesKeys.contentEquals(newHighlighterIterator.textAttributesKeys)) {
      removed.add(oldHighlighterIterator.current)
      added.add(newHighlighterIterator.current)
    }

    newHighlighterIterator.advance()
    oldHighlighterIterator.advance()
  }

  assert(oldHighlighterIterator.atEnd() && newHighlighterIterator.atEnd())
  return Pair(removed, added)
}

fun <T> THighlighterIterator<T>.toList(): List<T> {
  val list = ArrayList<T>()
  try {
    while (!atEnd()) {
      list.add(current)
      advance()
    }
  }
  finally {
    // Runs even if iteration throws, so the iterator is disposed on every path.
    dispose()
  }
  return list
}
