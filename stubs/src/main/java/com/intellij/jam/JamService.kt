// Stand-in for the IDE platform's JamService: finds JAM elements of classes through their meta.
package com.intellij.jam

import com.intellij.jam.reflect.JamMemberMeta
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

open class JamService(val project: Project) {
  fun <T : Any> getJamElement(psiClass: PsiClass, meta: JamMemberMeta<PsiClass, T>): T? = meta.getJamElement(psiClass)

  /** The JAM elements of the classes in [scope] annotated with [annotationFqn]. */
  fun <T : Any> getJamClassElements(meta: JamMemberMeta<PsiClass, T>, annotationFqn: String, scope: GlobalSearchScope): List<T> =
    JavaPsiFacade.getInstance(project).findClasses(scope).filter { it.hasAnnotation(annotationFqn) }.mapNotNull { meta.getJamElement(it) }

  companion object {
    @JvmStatic fun getJamService(project: Project): JamService =
      project.getService(JamService::class.java) ?: JamService(project).also { project.registerService(JamService::class.java, it) }
  }
}
