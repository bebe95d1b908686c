// Stand-in for the IDE's editor component: the Swing component of an editor.
package com.intellij.openapi.editor.impl

import javax.swing.JComponent

class EditorComponentImpl(val editor: EditorImpl) : JComponent()
