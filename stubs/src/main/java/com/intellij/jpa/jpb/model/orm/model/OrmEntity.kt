// Stand-in for the JPA model's ORM entity: a class with its mapped attributes.
package com.intellij.jpa.jpb.model.orm.model

import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

interface OrmEntity : OrmElement {
  val classPsiPointer: SmartPsiElementPointer<PsiClass>
  val attributes: List<OrmEntityAttribute>
}
