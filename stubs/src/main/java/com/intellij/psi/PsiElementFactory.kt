// Stand-in for the IDE platform's PsiElementFactory: makes class types.
package com.intellij.psi

class PsiElementFactory(private val facade: JavaPsiFacade) {
  /** The class's type with its own type parameters as arguments, e.g. Books or Box<T>. */
  fun createType(aClass: PsiClass): PsiClassType =
    PsiClassType(facade, aClass.qualifiedName ?: aClass.name ?: "", aClass.typeParameterNames.map { PsiClassType(facade, it, emptyArray(), true) as PsiType }.toTypedArray())

  fun createTypeByFQClassName(qualifiedName: String): PsiClassType = PsiClassType(facade, qualifiedName)
}
