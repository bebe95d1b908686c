package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * Iterator over highlighters in document order: the current item, its range and its attribute keys.
 * [dispose] frees what the iterator holds once it is no longer walked.
 */
interface THighlighterIterator<T> {
  val current: T
  val start: Int
  val end: Int
  val textAttributesKeys: Array<TextAttributesKey>?

  fun atEnd(): Boolean

  fun advance()

  fun dispose()
}
