// Stand-in for the IDE platform's JavaLibraryUtil: whether a class comes with a library attached to the project (JavaPsiFacade.addLibrary).
package com.intellij.java.library

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade

object JavaLibraryUtil {
  @JvmStatic fun hasLibraryClass(project: Project?, classFqn: String): Boolean =
    project != null && JavaPsiFacade.getInstance(project).isLibraryClass(classFqn)

  @JvmStatic fun hasLibraryClass(module: Module?, classFqn: String): Boolean = module != null && hasLibraryClass(module.project, classFqn)
}
