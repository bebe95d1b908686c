// Stand-in for the IDE platform's command group id bound to a document.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.editor.Document

class DocCommandGroupId(val document: Document, val groupId: Any)
