// Stand-in for the IDE platform's Java PSI elements: thin views over javaparser nodes of a JavaSourceFile (equal when they view the same node).
package com.intellij.psi.impl.source

import com.github.javaparser.ast.Node
import com.github.javaparser.ast.NodeList
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.github.javaparser.ast.body.FieldDeclaration
import com.github.javaparser.ast.body.MethodDeclaration
import com.github.javaparser.ast.body.Parameter
import com.github.javaparser.ast.body.TypeDeclaration
import com.github.javaparser.ast.body.VariableDeclarator
import com.github.javaparser.ast.expr.*
import com.github.javaparser.ast.type.Type
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*

abstract class SourceElement(val file: JavaSourceFile, val node: Node) : PsiElement {
  override val project: Project get() = file.project
  override val containingFile: PsiFile get() = file
  override val textRange: TextRange get() = file.rangeOf(node)
  override val text: String get() = file.textOf(node)
  override val children: Array<PsiElement> get() = emptyArray()
  // Views are built anew on each access and count as equal when they wrap the same node; the
  // platform instead hands out one lasting object per element.
  override fun equals(other: Any?) = other is SourceElement && other.javaClass == javaClass && other.node === node
  override fun hashCode() = System.identityHashCode(node)
  override fun toString() = javaClass.simpleName + ":" + text.lineSequence().first()
}

internal fun sorted(elements: List<PsiElement?>): Array<PsiElement> = elements.filterNotNull().sortedBy { it.textRange.startOffset }.toTypedArray()

class SourceIdentifier(file: JavaSourceFile, node: Node, override val parent: PsiElement) : SourceElement(file, node), PsiIdentifier

class SourceModifierList(private val owner: SourceElement, private val modifiers: Collection<String>,
                         private val annotationNodes: NodeList<AnnotationExpr>, private val context: PsiClass?) : PsiModifierList {
  override val annotations: Array<PsiAnnotation> get() = annotationNodes.map { SourceAnnotation(owner.file, it, owner, context) as PsiAnnotation }.toTypedArray()
  override fun hasModifierProperty(name: String): Boolean = name in modifiers
}

class SourceClass(file: JavaSourceFile, val decl: TypeDeclaration<*>, private val outer: SourceClass?) : SourceElement(file, decl), PsiClass {
  override val parent: PsiElement get() = outer ?: file
  override val name: String get() = decl.nameAsString
  override val qualifiedName: String
    get() = outer?.let { it.qualifiedName + "." + name } ?: if (file.packageName.isEmpty()) name else file.packageName + "." + name
  override val isInterface: Boolean get() = decl is ClassOrInterfaceDeclaration && decl.isInterface
  override val typeParameterNames: List<String>
    get() = (decl as? ClassOrInterfaceDeclaration)?.typeParameters?.map { it.nameAsString } ?: emptyList()
  override val superTypes: Array<PsiClassType>
    get() {
      val declared = (decl as? ClassOrInterfaceDeclaration)?.let { it.extendedTypes + it.implementedTypes } ?: emptyList()
      val types = declared.map { file.typeOf(it, this) as PsiClassType }
      // Enums and records fall back to java.lang.Object and lose their implemented interfaces,
      // whereas the platform gives an enum java.lang.Enum as its supertype.
      val needsObject = !isInterface && (decl as? ClassOrInterfaceDeclaration)?.extendedTypes.isNullOrEmpty() && qualifiedName != CommonClassNames.JAVA_LANG_OBJECT
      return (if (needsObject) listOf(PsiClassType(file.facade, CommonClassNames.JAVA_LANG_OBJECT)) + types else types).toTypedArray()
    }
  override val methods: Array<PsiMethod> get() = decl.methods.map { SourceMethod(file, it, this) as PsiMethod }.toTypedArray()
  override val fields: Array<PsiField> get() = decl.fields.flatMap { f -> f.variables.map { SourceField(file, f, it, this) } }.toTypedArray()
  override val innerClasses: Array<PsiClass>
    get() = decl.members.filterIsInstance<TypeDeclaration<*>>().map { SourceClass(file, it, this) as PsiClass }.toTypedArray()
  override val containingClass: PsiClass? get() = outer
  override val nameIdentifier: PsiIdentifier get() = SourceIdentifier(file, decl.name, this)
  override val modifierList: PsiModifierList
    get() = SourceModifierList(this, decl.modifiers.map { it.keyword.asString() } + (if (outer?.isInterface == true) listOf(PsiModifier.STATIC) else emptyList()),
                               decl.annotations, outer)
  override val children: Array<PsiElement>
    get() = sorted(listOf<PsiElement?>(nameIdentifier) + annotations + fields + methods + innerClasses)
}

class SourceMethod(file: JavaSourceFile, val decl: MethodDeclaration, private val owner: SourceClass) : SourceElement(file, decl), PsiMethod {
  internal val typeParameters: List<String> get() = decl.typeParameters.map { it.nameAsString }
  override val parent: PsiElement get() = owner
  override val name: String get() = decl.nameAsString
  override val returnType: PsiType get() = file.typeOf(decl.type, owner, typeParameters)
  override val parameterList: PsiParameterList
    get() = object : PsiParameterList {
      override val parameters: Array<PsiParameter> get() = decl.parameters.map { SourceParameter(file, it, this@SourceMethod) as PsiParameter }.toTypedArray()
    }
  override val containingClass: PsiClass get() = owner
  override val nameIdentifier: PsiIdentifier get() = SourceIdentifier(file, decl.name, this)
  override val modifierList: PsiModifierList
    get() {
      val written = decl.modifiers.map { it.keyword.asString() }
      val implicit = if (!owner.isInterface) emptyList() else listOfNotNull(
        PsiModifier.PUBLIC.takeIf { PsiModifier.PRIVATE !in written },
        PsiModifier.ABSTRACT.takeIf { !decl.body.isPresent && PsiModifier.STATIC !in written && PsiModifier.DEFAULT !in written })
      return SourceModifierList(this, written + implicit, decl.annotations, owner)
    }
  override val children: Array<PsiElement>
    get() = sorted(listOf<PsiElement?>(nameIdentifier) + annotations + parameterList.parameters)

  /** Replaces the parameter list (the change-parameters fix); the file's text follows. */
  fun replaceParameters(parameters: List<Pair<String, PsiType>>) {
    decl.parameters = NodeList(parameters.map { (name, type) -> Parameter(com.github.javaparser.StaticJavaParser.parseType(type.canonicalText), name) })
    file.changed()
  }
}

class SourceField(file: JavaSourceFile, val decl: FieldDeclaration, val variable: VariableDeclarator, private val owner: SourceClass)
  : SourceElement(file, if (decl.variables.size == 1) decl else variable), PsiField {
  override val parent: PsiElement get() = owner
  override val name: String get() = variable.nameAsString
  override val type: PsiType get() = file.typeOf(variable.type, owner)
  override val typeElement: PsiTypeElement get() = SourceTypeElement(file, variable.type, this, type)
  override val containingClass: PsiClass get() = owner
  override val nameIdentifier: PsiIdentifier get() = SourceIdentifier(file, variable.name, this)
  override val modifierList: PsiModifierList
    get() = SourceModifierList(this, decl.modifiers.map { it.keyword.asString() } +
                                     (if (owner.isInterface) listOf(PsiModifier.PUBLIC, PsiModifier.STATIC, PsiModifier.FINAL) else emptyList()),
                               decl.annotations, owner)
  override val children: Array<PsiElement> get() = sorted(listOf<PsiElement?>(nameIdentifier, typeElement) + annotations)
}

class SourceParameter(file: JavaSourceFile, val decl: Parameter, private val method: SourceMethod) : SourceElement(file, decl), PsiParameter {
  override val parent: PsiElement get() = method
  override val declarationScope: PsiMethod get() = method
  override val name: String get() = decl.nameAsString
  override val type: PsiType
    get() = file.typeOf(decl.type, method.containingClass, method.typeParameters).let { if (decl.isVarArgs) PsiArrayType(it) else it }
  override val typeElement: PsiTypeElement get() = SourceTypeElement(file, decl.type, this, type)
  override val nameIdentifier: PsiIdentifier get() = SourceIdentifier(file, decl.name, this)
  override val modifierList: PsiModifierList
    get() = SourceModifierList(this, decl.modifiers.map { it.keyword.asString() }, decl.annotations, method.containingClass)
  override val children: Array<PsiElement> get() = sorted(listOf<PsiElement?>(nameIdentifier, typeElement) + annotations)
}

class SourceTypeElement(file: JavaSourceFile, node: Type, override val parent: PsiElement, override val type: PsiType) : SourceElement(file, node), PsiTypeElement

class SourceAnnotation(file: JavaSourceFile, val expr: AnnotationExpr, override val parent: PsiElement, private val context: PsiClass?)
  : SourceElement(file, expr), PsiAnnotation {
  override val qualifiedName: String get() = file.resolveTypeName(expr.nameAsString, context)
  override val nameReferenceText: String get() = expr.nameAsString
  /**
   * An attribute that is not written gives null here; the platform's findAttributeValue falls back
   * to the default in the annotation's declaration.
   */
  override fun findAttributeValue(attributeName: String?): PsiAnnotationMemberValue? {
    val name = attributeName ?: "value"
    val value = when (expr) {
      is SingleMemberAnnotationExpr -> expr.memberValue.takeIf { name == "value" }
      is NormalAnnotationExpr -> expr.pairs.firstOrNull { it.nameAsString == name }?.value
      else -> null
    }
    return value?.let { SourceExpression(file, it, this) }
  }
  override val children: Array<PsiElement>
    get() = sorted(when (expr) {
      is SingleMemberAnnotationExpr -> listOf(SourceExpression(file, expr.memberValue, this))
      is NormalAnnotationExpr -> expr.pairs.map { SourceExpression(file, it.value, this) }
      else -> emptyList()
    })
}

/** An annotation attribute value; a literal gives its value (the unescaped text of a string). */
class SourceExpression(file: JavaSourceFile, val expr: Expression, override val parent: PsiElement) : SourceElement(file, expr), PsiLiteral {
  /**
   * Any non-literal value also acts as a literal with a null value here, and a float literal gives
   * a Double where the platform gives a Float.
   */
  override val value: Any?
    get() = when (expr) {
      is StringLiteralExpr -> expr.asString()
      is IntegerLiteralExpr -> expr.asNumber()
      is LongLiteralExpr -> expr.asNumber()
      is BooleanLiteralExpr -> expr.value
      is CharLiteralExpr -> expr.asChar()
      is DoubleLiteralExpr -> expr.asDouble()
      else -> null
    }
}
