// Stand-in for the IDE platform's LocalQuickFix: a named fix applied to a reported problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
  String getName();

  String getFamilyName();

  void applyFix(Project project, ProblemDescriptor descriptor);
}
