/*
 * Describes an ORM attribute that has no PSI member of its own and always belongs to Spring Data
 * JDBC. The caller supplies its name, type, owning attribute, optional referenced entity and
 * optional column name. It is never an id and has no association cardinality.
 */
package com.intellij.spring.data.jdbc.orm.model

import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.data.jdbc.orm.SpringDataJdbcOrmFramework

/**
 * Represents fake attribute for an implicit column in orm model.
 */
class SpringDataJdbcImplicitColumnOrmEntityAttribute(
  override val name: String,
  override val typeFqn: Fqn,
  val owningAttribute: OrmEntityAttribute,
  val referenceToEntity: OrmEntity?,
  val columnName: String?,
) : OrmEntityAttribute {
  override val isId: Boolean
    get() = false

  override val associationCardinality: AssociationCardinality?
    get() = null

  /**
   * Null because no source member backs this attribute; the attribute it derives from is kept in
   * owningAttribute instead.
   */
  override val psiMemberPointer: SmartPsiElementPointer<PsiMember>?
    get() = null

  override val ormFramework: OrmFramework
    get() = SpringDataJdbcOrmFramework
}
