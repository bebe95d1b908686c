// Stand-in for the IDE platform's Java file PSI: parses a source with javaparser and resolves written type names among the project's files, libraries and the JDK.
package com.intellij.psi.impl.source

import com.github.javaparser.JavaParser
import com.github.javaparser.ParserConfiguration
import com.github.javaparser.ast.CompilationUnit
import com.github.javaparser.ast.Node
import com.github.javaparser.ast.type.ArrayType
import com.github.javaparser.ast.type.ClassOrInterfaceType
import com.github.javaparser.ast.type.PrimitiveType
import com.github.javaparser.ast.type.Type
import com.github.javaparser.ast.type.VoidType
import com.github.javaparser.ast.type.WildcardType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*

class JavaSourceFile(val facade: JavaPsiFacade, override val name: String, text: String, override val module: Module?) : PsiFile {
  // A syntax error throws here, whereas the platform parses such text into a tree that holds error
  // elements.
  val unit: CompilationUnit = JavaParser(ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17)).parse(text).let { r ->
    r.result.orElse(null)?.takeIf { r.isSuccessful } ?: throw IllegalArgumentException("$name: " + r.problems.joinToString("; ") { it.verboseMessage })
  }
  private val originalText = text
  private val lineStarts: IntArray = (listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }).toIntArray()
  private var stamp = 0L
  val packageName: String = unit.packageDeclaration.map { it.nameAsString }.orElse("")

  override val project: Project get() = facade.project
  override val containingFile: PsiFile get() = this
  // Always null here, unlike the platform's PsiFile, whose parent is its containing directory.
  override val parent: PsiElement? get() = null
  // Only the top-level classes, whereas the platform's Java file also lists the package statement,
  // imports, comments and whitespace.
  override val children: Array<PsiElement> get() = classes.map { it as PsiElement }.toTypedArray()
  override val textRange: TextRange get() = TextRange(0, text.length)
  override val text: String get() = if (stamp == 0L) originalText else unit.toString()
  override val modificationStamp: Long get() = stamp
  override val classes: Array<PsiClass> get() = unit.types.map { SourceClass(this, it, null) as PsiClass }.toTypedArray()

  fun allClasses(): List<PsiClass> {
    val result = ArrayList<PsiClass>()
    fun add(c: PsiClass) { result += c; c.innerClasses.forEach(::add) }
    classes.forEach(::add)
    return result
  }

  /** Call after changing [unit]: the file's text becomes the printed tree. */
  fun changed() { stamp++ }

  fun rangeOf(node: Node): TextRange {
    val r = node.range.orElse(null) ?: return TextRange.EMPTY_RANGE
    fun offset(line: Int, column: Int) = (lineStarts.getOrElse(line - 1) { originalText.length } + column - 1).coerceIn(0, originalText.length)
    return TextRange(offset(r.begin.line, r.begin.column), offset(r.end.line, r.end.column) + 1)
  }

  fun textOf(node: Node): String = if (stamp == 0L && node.range.isPresent) rangeOf(node).substring(originalText) else node.toString()

  /** The qualified name of a type name written in [context] (or at the top level of this file); the name itself when nothing matches. */
  fun resolveTypeName(written: String, context: PsiClass?): String {
    val first = written.substringBefore('.')
    val rest = written.substring(first.length)
    var c = context
    while (c != null) {
      if (c.name == first) return c.qualifiedName + rest
      c.innerClasses.firstOrNull { it.name == first }?.let { return it.qualifiedName + rest }
      c = c.containingClass
    }
    unit.imports.firstOrNull { !it.isStatic && !it.isAsterisk && it.name.identifier == first }?.let { return it.nameAsString + rest }
    val samePackage = if (packageName.isEmpty()) first else "$packageName.$first"
    if (facade.findClass(samePackage) != null) return samePackage + rest
    for (imp in unit.imports.filter { !it.isStatic && it.isAsterisk }) {
      val candidate = imp.nameAsString + "." + first
      if (facade.findClass(candidate) != null) return candidate + rest
    }
    if (facade.findClass("java.lang.$first") != null) return "java.lang.$first$rest"
    return written
  }

  /** The PSI type of a written type; type variables of [context] (and [methodTypeParameters]) stay variables. */
  fun typeOf(type: Type, context: PsiClass?, methodTypeParameters: Collection<String> = emptyList()): PsiType = when (type) {
    is PrimitiveType -> PsiPrimitiveType(type.asString())
    is VoidType -> PsiPrimitiveType("void")
    is ArrayType -> PsiArrayType(typeOf(type.componentType, context, methodTypeParameters))
    is WildcardType -> {
      val bound = type.extendedType.map { it as Type }.or { type.superType.map { it as Type } }.orElse(null)
      PsiWildcardType(bound?.let { typeOf(it, context, methodTypeParameters) }, !type.superType.isPresent)
    }
    is ClassOrInterfaceType -> {
      val written = type.nameWithScope
      val args = type.typeArguments.map { list -> list.map { typeOf(it, context, methodTypeParameters) } }.orElse(emptyList())
      if (!type.scope.isPresent && isTypeVariable(written, context, methodTypeParameters)) PsiClassType(facade, written, emptyArray(), true)
      else PsiClassType(facade, resolveTypeName(written, context), args.toTypedArray())
    }
    else -> PsiClassType(facade, type.asString())
  }

  private fun isTypeVariable(name: String, context: PsiClass?, methodTypeParameters: Collection<String>): Boolean {
    if (name in methodTypeParameters) return true
    var c = context
    while (c != null) {
      if (name in c.typeParameterNames) return true
      c = c.containingClass
    }
    return false
  }

  override fun toString() = "PsiFile:$name"
}
