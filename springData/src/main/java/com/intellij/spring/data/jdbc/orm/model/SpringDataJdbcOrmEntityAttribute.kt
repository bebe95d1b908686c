/*
 * Describes one field of a Spring Data JDBC entity. Flags such as id, transient, embedded and
 * association kind come from the member's annotations and type name. The id flag is read once at
 * construction, while the transient and embedded checks re-resolve the member through a smart
 * pointer on each call and fall back to defaults once it is gone.
 */
package com.intellij.spring.data.jdbc.orm.model

import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.util.hasOneOfAnnotations
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.data.jdbc.SpringDataJdbcConstants
import com.intellij.spring.data.jdbc.orm.SpringDataJdbcOrmFramework

class SpringDataJdbcOrmEntityAttribute(
  override val name: String,
  override val typeFqn: Fqn,
  psiMember: PsiMember,
) : OrmEntityAttribute {
  override val ormFramework: OrmFramework
    get() = SpringDataJdbcOrmFramework

  override val isId: Boolean = psiMember.hasAnnotation("org.springframework.data.annotation.Id")

  override val psiMemberPointer: SmartPsiElementPointer<PsiMember> = SmartPointerManager.createPointer(psiMember)

  override val associationCardinality: AssociationCardinality?
    get() {
      // An AggregateReference counts as many-to-one before the member is even resolved.
      if (isAggregateReference) return AssociationCardinality.MANY_TO_ONE
      val psiMember = psiMemberPointer.element ?: return null
      // Without @MappedCollection the field is an association only when its inner type resolves to
      // a known entity; otherwise null marks it as a plain column.
      if (!psiMember.hasAnnotation("org.springframework.data.relational.core.mapping.MappedCollection")) {
        OrmSearcher.getForFramework(SpringDataJdbcOrmFramework).findEntityForFqn(typeFqn.inner, psiMemberPointer.project, null) ?: return null
      }
      // Generic arguments mean a collection, for example List<Item> gives ONE_TO_MANY while a bare
      // Item gives ONE_TO_ONE.
      return if (typeFqn.generics.isNotEmpty()) AssociationCardinality.ONE_TO_MANY else AssociationCardinality.ONE_TO_ONE
    }

  val isAggregateReference: Boolean
    get() = typeFqn.externalFullName == "org.springframework.data.jdbc.core.mapping.AggregateReference"

  override fun isTransient(): Boolean {
    psiMemberPointer.element?.let { psiMember ->
      return psiMember.hasAnnotation("org.springframework.data.annotation.Transient")
    }
    return false
  }

  override fun isEmbedded(): Boolean {
    psiMemberPointer.element?.let { psiMember ->
      if (psiMember.hasOneOfAnnotations(*SpringDataJdbcConstants.EMBEDDED_ANNOTATIONS)) return true
    }

    if (isId) {
      // An id whose type is not a known basic datatype, for example a custom key class rather than
      // Long, is treated as embedded.
      if (!Datatypes.BasicDatatype.isKnownType(typeFqn.externalFullName)) return true
    }

    return false
  }

  /**
   * Equality rests on the member pointer alone, which keeps it consistent with hashCode.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as SpringDataJdbcOrmEntityAttribute
    return psiMemberPointer == other.psiMemberPointer
  }

  override fun hashCode() = psiMemberPointer.hashCode()
}
