// Stand-in for the IDE platform's PsiClass: a class or interface from a parsed source, a library source or the JDK.
package com.intellij.psi

interface PsiClass : PsiMember, PsiNameIdentifierOwner {
  val qualifiedName: String?
  val isInterface: Boolean
  /** Names of the class's own type parameters, in order. */
  val typeParameterNames: List<String>
  /** The declared supertypes (java.lang.Object for a class with none). */
  val superTypes: Array<PsiClassType>
  val supers: Array<PsiClass> get() = superTypes.mapNotNull { it.resolve() }.toTypedArray()
  val methods: Array<PsiMethod>
  val fields: Array<PsiField>
  val innerClasses: Array<PsiClass>
  /** Own fields first, then those of the supertypes. */
  val allFields: Array<PsiField>
    get() {
      val seen = HashSet<String>()
      val result = ArrayList<PsiField>()
      fun collect(c: PsiClass) {
        if (!seen.add(c.qualifiedName ?: return)) return
        result.addAll(c.fields)
        c.supers.forEach(::collect)
      }
      collect(this)
      return result.toTypedArray()
    }
}
