package com.intellij.spring.data.jdbc.orm

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.psi.PsiClass
import com.intellij.spring.data.jdbc.SpringDataJdbcConstants
import com.intellij.spring.data.jdbc.orm.model.SpringDataJdbcOrmEntity

/**
 * Spring Data JDBC as an ORM framework: its entities are the classes annotated with @Table.
 */
object SpringDataJdbcOrmFramework : OrmFramework {
  override val name: String
    get() = "Spring Data JDBC"

  override fun isEntity(psiClass: PsiClass): Boolean = psiClass.hasAnnotation(SpringDataJdbcConstants.TABLE_ANNOTATION)

  override fun createEntity(psiClass: PsiClass): OrmEntity = SpringDataJdbcOrmEntity(psiClass)
}
