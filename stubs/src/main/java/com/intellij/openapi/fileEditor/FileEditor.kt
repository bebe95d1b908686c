// Stand-in for the IDE platform's file editor: an editor tab of a file.
package com.intellij.openapi.fileEditor

interface FileEditor
