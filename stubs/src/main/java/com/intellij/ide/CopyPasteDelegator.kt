// Stand-in for the IDE platform's copy/paste delegator: copy, cut and paste providers over the elements its subclass selects.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CopyProvider
import com.intellij.openapi.actionSystem.CutProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PasteProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import javax.swing.JComponent

open class CopyPasteDelegator(val project: Project, val component: JComponent) {
  protected open fun getSelectedElements(dataContext: DataContext): Array<out PsiElement> = emptyArray()

  val copyProvider: CopyProvider = object : CopyProvider {}
  val cutProvider: CutProvider = object : CutProvider {}
  val pasteProvider: PasteProvider = object : PasteProvider {}
}
