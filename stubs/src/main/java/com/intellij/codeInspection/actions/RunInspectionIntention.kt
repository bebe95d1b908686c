// Stand-in for the IDE platform's run-inspection intention: the intention that runs one inspection over a scope.
package com.intellij.codeInspection.actions

import com.intellij.codeInsight.intention.IntentionAction

abstract class RunInspectionIntention : IntentionAction
