// Stand-in for the IDE platform's persistent attribute: a mapped field of a persistent object.
package com.intellij.persistence.model

import com.intellij.psi.PsiMember
import com.intellij.util.xml.GenericValue

interface PersistentAttribute {
  fun getName(): GenericValue<String>
  fun getPsiMember(): PsiMember?
}
