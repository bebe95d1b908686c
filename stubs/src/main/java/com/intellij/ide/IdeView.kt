// Stand-in for the IDE platform's IDE view: the directories that new files would be created in.
package com.intellij.ide

import com.intellij.psi.PsiDirectory

interface IdeView {
  fun getDirectories(): Array<PsiDirectory>
}
