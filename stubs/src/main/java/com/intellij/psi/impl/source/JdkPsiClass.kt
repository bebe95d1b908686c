// Stand-in for the IDE platform's compiled-class PSI of the JDK: name, type parameters, supertypes and modifiers read by reflection; no members.
package com.intellij.psi.impl.source

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

class JdkPsiClass(private val facade: JavaPsiFacade, val type: Class<*>) : PsiClass {
  override val project: Project get() = facade.project
  /**
   * Null here; the platform places a compiled class in a class-file PSI file.
   */
  override val containingFile: PsiFile? get() = null
  override val parent: PsiElement? get() = null
  override val children: Array<PsiElement> get() = emptyArray()
  override val textRange: TextRange get() = TextRange.EMPTY_RANGE
  override val text: String get() = ""
  override val name: String get() = type.simpleName
  override val qualifiedName: String get() = type.canonicalName
  override val isInterface: Boolean get() = type.isInterface
  override val typeParameterNames: List<String> get() = type.typeParameters.map { it.name }
  override val superTypes: Array<PsiClassType>
    get() = (listOfNotNull(type.genericSuperclass) + type.genericInterfaces).map { convert(it) as PsiClassType }.toTypedArray()
  /**
   * No methods, fields or inner classes here, though the platform's compiled-class PSI lists a JDK
   * class's members.
   */
  override val methods: Array<PsiMethod> get() = emptyArray()
  override val fields: Array<PsiField> get() = emptyArray()
  override val innerClasses: Array<PsiClass> get() = emptyArray()
  override val containingClass: PsiClass? get() = type.enclosingClass?.let { JdkPsiClass(facade, it) }
  override val nameIdentifier: PsiIdentifier? get() = null
  override val modifierList: PsiModifierList
    get() = object : PsiModifierList {
      // No annotations here, while the platform's compiled-class PSI reads them from the class
      // file.
      override val annotations: Array<PsiAnnotation> get() = emptyArray()
      override fun hasModifierProperty(name: String): Boolean = Modifier.toString(type.modifiers).split(' ').contains(name)
    }

  private fun convert(t: java.lang.reflect.Type): PsiType = when (t) {
    is Class<*> -> when {
      t.isPrimitive -> PsiPrimitiveType(t.name)
      t.isArray -> PsiArrayType(convert(t.componentType))
      else -> PsiClassType(facade, t.canonicalName)
    }
    is ParameterizedType -> PsiClassType(facade, (t.rawType as Class<*>).canonicalName, t.actualTypeArguments.map { convert(it) }.toTypedArray())
    is TypeVariable<*> -> PsiClassType(facade, t.name, emptyArray(), true)
    is GenericArrayType -> PsiArrayType(convert(t.genericComponentType))
    is WildcardType -> if (t.lowerBounds.isNotEmpty()) PsiWildcardType(convert(t.lowerBounds[0]), false)
                       else PsiWildcardType(t.upperBounds.firstOrNull()?.takeIf { it != Any::class.java }?.let { convert(it) }, true)
    else -> PsiClassType(facade, t.typeName)
  }

  override fun equals(other: Any?) = other is JdkPsiClass && other.type == type
  override fun hashCode() = type.hashCode()
  override fun toString() = "PsiClass:$qualifiedName"
}
