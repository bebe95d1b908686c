// Stand-in for the IDE platform's JAM meta: makes the JAM element of a PSI member (null when the member is not one).
package com.intellij.jam.reflect

import com.intellij.psi.PsiModifierListOwner

open class JamMemberMeta<P : PsiModifierListOwner, T : Any>(private val factory: (P) -> T?) {
  fun getJamElement(member: P): T? = factory(member)
}
