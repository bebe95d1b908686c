// Stand-in for the derived-query inspections' helpers: report unresolved property paths, derive the parameter types a parsed name needs and compare them with a method's parameters.
package com.intellij.javaee.utils.persistence.data.inspections

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.javaee.utils.persistence.data.FrameworksDataBundle
import com.intellij.javaee.utils.persistence.data.parser.Part
import com.intellij.javaee.utils.persistence.data.parser.PartTree
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.*
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod

object PartTreeInconsistencyUtils {
  /** The rules of one data framework: which wrapper and collection types a parameter may have, and which parameters take no part. */
  interface PartTreeParametersCheckHelper {
    fun getPossibleWrappers(withReactive: Boolean, withCoroutines: Boolean): Array<String>
    fun getPossibleCollections(withReactive: Boolean, withCoroutines: Boolean): Array<String>
    fun acceptReactiveTypeParameters(uClass: UClass): Boolean
    fun acceptCoroutineTypeParameters(uClass: UClass): Boolean
    fun isNotQueryParameter(psiMethod: PsiMethod, parameterType: PsiType?): Boolean
  }

  private fun anchor(method: UMethod): PsiElement = method.uastAnchor?.sourcePsi ?: method.javaPsi

  /** Reports each condition whose property path does not resolve in the domain class, on the method name. */
  @JvmStatic fun checkParts(holder: ProblemsHolder, method: UMethod, partTree: PartTree) {
    for (part in partTree.getParts()) {
      if (!part.isResolved) {
        holder.registerProblem(anchor(method), FrameworksDataBundle.message("cannot.resolve.property", part.property, partTree.domainClass.name),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
      }
    }
  }

  /** Reports each OrderBy property that does not resolve in the domain class, on the method name. */
  @JvmStatic fun checkOrderBy(holder: ProblemsHolder, method: UMethod, partTree: PartTree) {
    for (order in partTree.getOrders()) {
      if (!order.isResolved) {
        holder.registerProblem(anchor(method), FrameworksDataBundle.message("cannot.resolve.order.by.property", order.property, partTree.domainClass.name),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
      }
    }
  }

  @JvmStatic fun hasUnresolvedPropertyPaths(partTree: PartTree): Boolean =
    partTree.getParts().any { !it.isResolved } || partTree.getOrders().any { !it.isResolved }

  /** One entry per argument of each part, typed as the part's property (a collection of it, or an array of it, where the predicates say so). */
  @JvmStatic fun getRequiredParameterTypes(parts: Iterable<Part>, project: Project, isCollection: (Part) -> Boolean, isArray: (Part) -> Boolean): List<RequiredParameterType> =
    parts.flatMap { part -> List(part.numberOfArguments) { RequiredParameterType(part, part.propertyType, isCollection(part), isArray(part)) } }

  /**
   * Whether the method's query parameters (those the helper does not exclude) match [expected] one by one: a parameter may be wrapped in
   * one of the helper's wrappers; a collection argument must be one of its collections of an assignable element type.
   */
  @JvmStatic fun areAssignableTypes(method: PsiMethod, expected: List<RequiredParameterType>, domainClass: PsiClass, repositoryClass: UClass,
                                    helper: PartTreeParametersCheckHelper): Boolean {
    val parameters = method.parameterList.parameters.filter { !helper.isNotQueryParameter(method, it.type) }
    if (parameters.size != expected.size) return false
    val reactive = helper.acceptReactiveTypeParameters(repositoryClass)
    val coroutines = helper.acceptCoroutineTypeParameters(repositoryClass)
    val wrappers = helper.getPossibleWrappers(reactive, coroutines)
    val collections = helper.getPossibleCollections(reactive, coroutines)
    return expected.zip(parameters).all { (required, parameter) -> isAssignable(required, parameter.type, wrappers, collections) }
  }

  private fun isAssignable(required: RequiredParameterType, actual: PsiType, wrappers: Array<String>, collections: Array<String>): Boolean {
    val expectedType = required.type ?: return true
    val unwrapped = wrappers.firstNotNullOfOrNull { w -> if (actual is PsiClassType && actual.fqn == w) PsiUtil.substituteTypeParameter(actual, w, 0, false) else null } ?: actual
    return when {
      required.isCollection -> {
        val collection = collections.firstOrNull { InheritanceUtil.isInheritor(unwrapped, it) } ?: return false
        val element = PsiUtil.substituteTypeParameter(unwrapped, collection, 0, false)
        element == null || element !is PsiClassType || expectedType.isAssignableFrom(element)
      }
      required.isArray -> unwrapped is PsiArrayType && expectedType.isAssignableFrom(unwrapped.componentType)
      else -> expectedType.isAssignableFrom(unwrapped)
    }
  }

  @JvmStatic fun getRequiredParametersTypesToString(expected: List<RequiredParameterType>, method: PsiMethod, wrapper: TypeWrapper): String =
    expected.joinToString(", ") { it.presentableText }

  /** Parameter names (the last property of each path, numbered when a part takes several) and their types, in order. */
  @JvmStatic fun getPropertyPathParamsMap(parts: Iterable<Part>, method: PsiMethod, isCollection: (Part) -> Boolean): MutableMap<String, PsiType> {
    val facade = JavaPsiFacade.getInstance(method.project)
    val map = LinkedHashMap<String, PsiType>()
    for (part in parts) {
      val base = StringUtil.decapitalize(part.propertyPath?.lastOrNull()?.name ?: part.property)
      val element = part.propertyType ?: facade.elementFactory.createTypeByFQClassName(CommonClassNames.JAVA_LANG_OBJECT)
      val type = if (isCollection(part)) PsiClassType(facade, CommonClassNames.JAVA_UTIL_COLLECTION, arrayOf(element)) else element
      for (i in 1..part.numberOfArguments) {
        var name = if (part.numberOfArguments == 1) base else "$base$i"
        while (map.containsKey(name)) name += "_"
        map[name] = type
      }
    }
    return map
  }

  @JvmStatic fun getPsiType(project: Project, qualifiedName: String): PsiType =
    JavaPsiFacade.getInstance(project).elementFactory.createTypeByFQClassName(qualifiedName)
}
