// Stand-in for the JPA model's ORM attribute: a mapped member with its type, id flag and association cardinality.
package com.intellij.jpa.jpb.model.orm.model

import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPsiElementPointer

interface OrmEntityAttribute : OrmElement {
  enum class AssociationCardinality { ONE_TO_ONE, ONE_TO_MANY, MANY_TO_ONE, MANY_TO_MANY }

  val typeFqn: Fqn
  val isId: Boolean
  val associationCardinality: AssociationCardinality?
  val psiMemberPointer: SmartPsiElementPointer<PsiMember>?
  fun isTransient(): Boolean = false
  fun isEmbedded(): Boolean = false
}
