// Stand-in for the IDE platform's ProblemHighlightType: how a problem is shown.
package com.intellij.codeInspection

enum class ProblemHighlightType { GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING }
