// Stand-in for the JPA model's ORM searcher: finds a framework's entities among the project's classes.
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

class OrmSearcher private constructor(val framework: OrmFramework) {
  fun isEntity(psiClass: PsiClass): Boolean = framework.isEntity(psiClass)

  fun findEntityForClass(psiClass: PsiClass): OrmEntity? = if (isEntity(psiClass)) framework.createEntity(psiClass) else null

  fun findEntityForFqn(fqn: String, project: Project, scope: GlobalSearchScope?): OrmEntity? {
    val facade = JavaPsiFacade.getInstance(project)
    val psiClass = (if (scope != null) facade.findClass(fqn, scope) else facade.findClass(fqn)) ?: return null
    return findEntityForClass(psiClass)
  }

  companion object {
    private val searchers = java.util.concurrent.ConcurrentHashMap<OrmFramework, OrmSearcher>()
    @JvmStatic fun getForFramework(framework: OrmFramework): OrmSearcher = searchers.computeIfAbsent(framework) { OrmSearcher(it) }
  }
}
