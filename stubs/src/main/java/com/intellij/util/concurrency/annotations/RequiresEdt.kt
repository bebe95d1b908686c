// Stand-in for the IDE platform's marker of methods that run on the event dispatch thread.
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt
