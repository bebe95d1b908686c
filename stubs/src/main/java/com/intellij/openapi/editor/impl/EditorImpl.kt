// Stand-in for the IDE's editor implementation: a document shown in a component inside a scroll pane, whose painting can be suppressed.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorImpl(override val document: Document, val editorKind: EditorKind = EditorKind.MAIN_EDITOR) : Editor {
  val component: JComponent = EditorComponentImpl(this)
  val scrollPane: JScrollPane = JScrollPane(component)
  var isPaintingSuppressed: Boolean = false
    private set

  fun suppressPainting(suppress: Boolean) { isPaintingSuppressed = suppress }
}
