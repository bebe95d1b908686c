// Stand-in for the IDE's language console: a console with a history editor and an input editor.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.Editor

open class LanguageConsoleImpl(editor: Editor, val consoleEditor: Editor) : ConsoleViewImpl(editor)
