// Stand-in for the IDE platform's PsiClassType: a class type by qualified name with its type arguments, resolved through JavaPsiFacade.
package com.intellij.psi

open class PsiClassType(
  internal val facade: JavaPsiFacade?,
  /** The qualified name, or the name as written when it could not be resolved, or a type variable's name. */
  val fqn: String,
  private val typeArguments: Array<PsiType> = emptyArray(),
  val isTypeVariable: Boolean = false,
) : PsiType() {
  /** The class, or null for a type variable or an unknown name. */
  fun resolve(): PsiClass? = if (isTypeVariable) null else facade?.findClass(fqn)
  val parameters: Array<PsiType> get() = typeArguments
  val className: String get() = fqn.substringAfterLast('.')

  override val canonicalText: String
    get() = fqn + if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">") { it.canonicalText }
  override val presentableText: String
    get() = className + if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">") { it.presentableText }
}
