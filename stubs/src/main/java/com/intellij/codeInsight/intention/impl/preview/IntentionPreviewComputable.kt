// Stand-in for the IDE platform's intention preview computation: the preview of an intention is its text.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

class IntentionPreviewComputable(val project: Project, val action: IntentionAction, val file: PsiFile, val editor: Editor, val offset: Int) : Callable<IntentionPreviewInfo> {
  override fun call(): IntentionPreviewInfo = IntentionPreviewInfo(action.text)
}
