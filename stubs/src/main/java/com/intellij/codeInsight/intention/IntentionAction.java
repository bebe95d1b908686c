// Stand-in for the IDE platform's IntentionAction: a named change that can be invoked on a file.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

  String getText();

  String getFamilyName();

  void invoke(Project project, PsiFile file);
}
