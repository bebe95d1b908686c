/*
 * Tests calculateDiff over two highlighter iterators, and the iterator's toList. The fake iterator
 * walks a list by index, reads the range and attribute keys from the current item and records its
 * disposal. The cases show that a highlighter with the same range and key on both sides is in
 * neither result. One whose key changed, or that has no counterpart, is removed on the old side or
 * added on the new side.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.UserDataHolderBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  private class Highlighter(val name: String, val start: Int, val end: Int, key: String) : UserDataHolderBase(), RangeHighlighter {
    /**
     * Each fake highlighter carries a single attribute key, created from the given name.
     */
    init { textAttributesKeys = arrayOf(TextAttributesKey.createTextAttributesKey(key)) }
    override fun toString() = name
  }

  private class HighlighterIterator(private val items: List<Highlighter>) : THighlighterIterator<Highlighter> {
    private var index = 0
    var disposed = false
    override val current get() = items[index]
    override val start get() = current.start
    override val end get() = current.end
    override val textAttributesKeys get() = current.textAttributesKeys
    override fun atEnd() = index >= items.size
    override fun advance() { index++ }
    override fun dispose() { disposed = true }
  }

  @Test
  fun `diff gives removed and added highlighters, toList drains and disposes`() {
    val old = listOf(Highlighter("a", 0, 5, "KEYWORD"), Highlighter("b", 6, 10, "STRING"), Highlighter("c", 12, 20, "NUMBER"))
    val new = listOf(Highlighter("a2", 0, 5, "KEYWORD"), Highlighter("b2", 6, 10, "COMMENT"), Highlighter("d", 21, 25, "NUMBER"))
    val (removed, added) = calculateDiff(HighlighterIterator(old), HighlighterIterator(new))
    // a and a2 share 0..5 and KEYWORD, so neither appears; b and b2 share 6..10 but differ in key;
    // c has no counterpart.
    assertEquals(listOf("b", "c"), removed.map { it.name })
    assertEquals(listOf("b2", "d"), added.map { it.name })

    // Old b and c appear unchanged in the new list, so only the wider w, covering 4..11 across
    // both, is added and nothing is removed.
    val (noneRemoved, wider) = calculateDiff(HighlighterIterator(old.drop(1)), HighlighterIterator(listOf(Highlighter("w", 4, 11, "COMMENT")) + old.drop(1)))
    assertEquals(emptyList<String>(), noneRemoved.map { it.name })
    assertEquals(listOf("w"), wider.map { it.name })

    val iter = HighlighterIterator(new)
    assertEquals(new, iter.toList())
    // toList must dispose the iterator after reading all of it.
    assertTrue(iter.disposed)
  }
}
