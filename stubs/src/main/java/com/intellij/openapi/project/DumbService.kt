// Stand-in for the IDE platform's DumbService: a per-project "indices not ready" flag, false unless set.
package com.intellij.openapi.project

open class DumbService(val project: Project) {
  @Volatile var isDumb: Boolean = false

  fun isUsableInCurrentContext(action: Any?): Boolean = !isDumb

  companion object {
    @JvmStatic fun getInstance(project: Project): DumbService =
      project.getService(DumbService::class.java) ?: DumbService(project).also { project.registerService(DumbService::class.java, it) }

    @JvmStatic fun isDumb(project: Project): Boolean = getInstance(project).isDumb
  }
}
