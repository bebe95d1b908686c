package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Gives the frontend's quick documentation targets of a project their lifetimes: one at a time, each new one ending the one before. */
internal class ThinClientEditorDocumentationTargetProvider(val project: Project, private val parentLifetime: Lifetime = Lifetime.Eternal) {
  private var current: LifetimeDefinition? = null

  val nextLifetime: Lifetime
    get() = synchronized(this) {
      current?.terminate()
      LifetimeDefinition(parentLifetime).also { current = it }
    }
}
