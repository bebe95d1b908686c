package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.UserDataHolderBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  private class H(val name: String, val start: Int, val end: Int, key: String) : UserDataHolderBase(), RangeHighlighter {
    init { textAttributesKeys = arrayOf(TextAttributesKey.createTextAttributesKey(key)) }
    override fun toString() = name
  }

  private class Iter(private val items: List<H>) : THighlighterIterator<H> {
    private var i = 0
    var disposed = false
    override val current get() = items[i]
    override val start get() = current.start
    override val end get() = current.end
    override val textAttributesKeys get() = current.textAttributesKeys
    override fun atEnd() = i >= items.size
    override fun advance() { i++ }
    override fun dispose() { disposed = true }
  }

  @Test
  fun `diff gives removed and added highlighters, toList drains and disposes`() {
    val old = listOf(H("a", 0, 5, "KEYWORD"), H("b", 6, 10, "STRING"), H("c", 12, 20, "NUMBER"))
    val new = listOf(H("a2", 0, 5, "KEYWORD"), H("b2", 6, 10, "COMMENT"), H("d", 21, 25, "NUMBER"))
    val (removed, added) = calculateDiff(Iter(old), Iter(new))
    assertEquals(listOf("b", "c"), removed.map { it.name })
    assertEquals(listOf("b2", "d"), added.map { it.name })

    val (noneRemoved, wider) = calculateDiff(Iter(old.drop(1)), Iter(listOf(H("w", 4, 11, "COMMENT")) + old.drop(1)))
    assertEquals(emptyList<String>(), noneRemoved.map { it.name })
    assertEquals(listOf("w"), wider.map { it.name })

    val iter = Iter(new)
    assertEquals(new, iter.toList())
    assertTrue(iter.disposed)
  }
}
