// Stand-in for the IDE platform's action context: the project and file a mod command applies to.
package com.intellij.modcommand

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ActionContext(val project: Project, val file: PsiFile?)
