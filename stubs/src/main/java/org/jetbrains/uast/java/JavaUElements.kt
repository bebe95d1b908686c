// Stand-in for UAST's Java implementation: UAST views over the stand-in Java PSI (equal when they view equal PSI).
package org.jetbrains.uast.java

import com.intellij.psi.*
import org.jetbrains.uast.*

abstract class JavaUDeclaration<P : PsiModifierListOwner>(final override val javaPsi: P) : UDeclaration {
  override val sourcePsi: PsiElement get() = javaPsi
  override val uAnnotations: List<UAnnotation> get() = javaPsi.annotations.map { JavaUAnnotation(it, this) }
  override val uastAnchor: UIdentifier?
    get() = (javaPsi as? PsiNameIdentifierOwner)?.nameIdentifier?.let { UIdentifier(it, this, it.text) }
  override fun equals(other: Any?) = other is JavaUDeclaration<*> && other.javaClass == javaClass && other.javaPsi == javaPsi
  override fun hashCode() = javaPsi.hashCode()
  override fun toString() = javaClass.simpleName + ":" + javaPsi
}

class JavaUClass(psi: PsiClass) : JavaUDeclaration<PsiClass>(psi), UClass {
  /**
   * A top-level class gets null here, while real UAST gives its UFile as parent.
   */
  override val uastParent: UElement? get() = javaPsi.containingClass?.let { JavaUClass(it) }
  override val methods: Array<UMethod> get() = javaPsi.methods.map { JavaUMethod(it) as UMethod }.toTypedArray()
}

class JavaUMethod(psi: PsiMethod) : JavaUDeclaration<PsiMethod>(psi), UMethod {
  override val uastParent: UElement? get() = javaPsi.containingClass?.let { JavaUClass(it) }
  override val name: String get() = javaPsi.name
  override val returnType: PsiType? get() = javaPsi.returnType
  override val uastParameters: List<UParameter> get() = javaPsi.parameterList.parameters.map { JavaUParameter(it) }
}

class JavaUField(psi: PsiField) : JavaUDeclaration<PsiField>(psi), UField {
  override val uastParent: UElement? get() = javaPsi.containingClass?.let { JavaUClass(it) }
  override val name: String get() = javaPsi.name
  override val type: PsiType get() = javaPsi.type
}

class JavaUParameter(psi: PsiParameter) : JavaUDeclaration<PsiParameter>(psi), UParameter {
  override val uastParent: UElement get() = JavaUMethod(javaPsi.declarationScope)
  override val name: String get() = javaPsi.name
  override val type: PsiType get() = javaPsi.type
}

class JavaUAnnotation(val psi: PsiAnnotation, private val owner: UElement? = null) : UAnnotation {
  override val sourcePsi: PsiElement get() = psi
  override val javaPsi: PsiElement get() = psi
  override val uastParent: UElement? get() = owner ?: psi.parent.toUElement()
  override val qualifiedName: String? get() = psi.qualifiedName
  /** The annotation's name as written (e.g. "Table"). */
  override val uastAnchor: UIdentifier? get() = psi.nameReferenceText?.let { UIdentifier(psi, this, it.substringAfterLast('.')) }
  override fun findAttributeValue(name: String?): UExpression? = psi.findAttributeValue(name)?.let { JavaULiteralExpression(it, this) }
  override fun equals(other: Any?) = other is JavaUAnnotation && other.psi == psi
  override fun hashCode() = psi.hashCode()
}

class JavaULiteralExpression(val psi: PsiAnnotationMemberValue, override val uastParent: UElement?) : UExpression {
  override val sourcePsi: PsiElement get() = psi
  override val javaPsi: PsiElement get() = psi
  /**
   * Only a literal gives a value here; real UAST also folds constant expressions such as string
   * concatenations.
   */
  override fun evaluate(): Any? = (psi as? PsiLiteral)?.value
}
