// Stand-in for the derived-query parser: splits a method name after the context's prefix into Or/And condition parts and OrderBy parts (with the context's keyword template), picks each part's type by its keyword, and resolves property paths in the domain class.
package com.intellij.javaee.utils.persistence.data.parser

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier
import java.util.regex.Pattern

class PartTree(methodName: String, val domainClass: PsiClass, context: PartTreeParserContext) {
  /** One property of the OrderBy clause. */
  class Order(val property: String, val isDescending: Boolean, val propertyPath: List<PsiField>?) {
    val isResolved: Boolean get() = propertyPath != null
    override fun toString() = property + (if (isDescending) " desc" else " asc") + if (isResolved) "" else " (unresolved)"
  }

  /** The matched prefix, e.g. "findBy"; empty when no prefix matches (then nothing is parsed). */
  val subject: String
  private val parts = ArrayList<Part>()
  private val orders = ArrayList<Order>()

  init {
    val matcher = context.prefixTemplates().map { it.matcher(methodName) }.firstOrNull { it.find() }
    subject = matcher?.let { methodName.substring(0, it.end()) } ?: ""
    if (matcher != null) {
      val rest = methodName.substring(matcher.end())
      val sections = keyword(context, "OrderBy").split(rest, 2)
      for (orPart in keyword(context, "Or").split(sections[0])) {
        for (andPart in keyword(context, "And").split(orPart)) {
          if (andPart.isNotEmpty()) parts += parsePart(andPart, context.types())
        }
      }
      if (sections.size > 1) parseOrders(sections[1])
    }
  }

  fun getParts(): Iterable<Part> = parts
  fun getOrders(): List<Order> = orders

  private fun keyword(context: PartTreeParserContext, word: String): Pattern = Pattern.compile(String.format(context.keywordTemplate(), word))

  /**
   * This stub gives no special meaning to an IgnoreCase or IgnoringCase suffix, so in
   * "NameIgnoreCase" that suffix stays part of the text matched against keywords and fields; the
   * platform's parser, like Spring Data's, recognises that suffix as a case-insensitivity flag
   * instead.
   */
  private fun parsePart(source: String, types: PartTypes): Part {
    val candidates = types.getPartTypes()
      .flatMap { type -> type.keywords.filter { it.isNotEmpty() && source.length > it.length && source.endsWith(it) }.map { type to it } }
      .sortedByDescending { it.second.length }
    for ((type, word) in candidates) {
      val property = source.dropLast(word.length)
      resolvePath(property, domainClass)?.let { return Part(source, property, type, it) }
    }
    val whole = resolvePath(source, domainClass)
    if (whole != null || candidates.isEmpty()) return Part(source, source, types.getDefaultType(), whole)
    val (type, word) = candidates.first()
    return Part(source, source.dropLast(word.length), type, null)
  }

  private fun parseOrders(clause: String) {
    var rest = clause
    val direction = Regex("^(.+?)(Asc|Desc)(?=\\p{Lu}|$)")
    while (rest.isNotEmpty()) {
      val m = direction.find(rest)
      if (m == null) {
        orders += Order(rest, false, resolvePath(rest, domainClass)); break
      }
      val property = m.groupValues[1]
      orders += Order(property, m.groupValues[2] == "Desc", resolvePath(property, domainClass))
      rest = rest.substring(m.range.last + 1)
    }
  }

  companion object {
    /** "AuthorName" gives the field authorName, or author then name; "_" separates explicitly. Null when nothing matches. */
    @JvmStatic fun resolvePath(path: String, inClass: PsiClass?): List<PsiField>? {
      if (inClass == null || path.isEmpty()) return null
      if ('_' in path) {
        val head = findField(inClass, path.substringBefore('_')) ?: return null
        val tail = resolvePath(path.substringAfter('_'), (head.type as? PsiClassType)?.resolve()) ?: return null
        return listOf(head) + tail
      }
      findField(inClass, path)?.let { return listOf(it) }
      for (i in path.length - 1 downTo 1) {
        if (!path[i].isUpperCase()) continue
        val head = findField(inClass, path.substring(0, i)) ?: continue
        val tail = resolvePath(path.substring(i), (head.type as? PsiClassType)?.resolve()) ?: continue
        return listOf(head) + tail
      }
      return null
    }

    private fun findField(inClass: PsiClass, name: String): PsiField? =
      inClass.allFields.firstOrNull { !it.hasModifierProperty(PsiModifier.STATIC) && it.name.equals(name, ignoreCase = false) }
      ?: inClass.allFields.firstOrNull { !it.hasModifierProperty(PsiModifier.STATIC) && it.name.replaceFirstChar { c -> c.uppercaseChar() } == name }
  }
}
