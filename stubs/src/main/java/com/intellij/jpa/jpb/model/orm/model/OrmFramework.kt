// Stand-in for the JPA model's ORM framework: names the framework and tells which classes are its entities.
package com.intellij.jpa.jpb.model.orm.model

import com.intellij.psi.PsiClass

interface OrmFramework {
  val name: String
  fun isEntity(psiClass: PsiClass): Boolean
  fun createEntity(psiClass: PsiClass): OrmEntity
}
