// Stand-in for the IDE platform's range highlighter: a highlighted range of a document that carries user data.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.util.UserDataHolder

interface RangeHighlighter : UserDataHolder
