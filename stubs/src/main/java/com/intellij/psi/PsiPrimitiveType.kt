// Stand-in for the IDE platform's PsiPrimitiveType: int, long, boolean... and void, with their boxes.
package com.intellij.psi

class PsiPrimitiveType(val name: String) : PsiType() {
  override val canonicalText: String get() = name
  override val presentableText: String get() = name

  val boxedTypeName: String? get() = BOXES[name]

  /** The box of this type as a class type, resolved like [context] when that is a class type. */
  fun boxedType(context: PsiType?): PsiClassType? = boxedTypeName?.let { PsiClassType((context as? PsiClassType)?.facade, it) }

  fun isWideningFrom(other: PsiPrimitiveType): Boolean {
    if (name == other.name) return true
    val from = WIDENING.indexOf(other.name); val to = WIDENING.indexOf(name)
    return from >= 0 && to >= 0 && from < to && !(other.name == "char" && name == "short") && !(other.name != "char" && name == "char")
  }

  companion object {
    private val BOXES = mapOf("boolean" to "java.lang.Boolean", "byte" to "java.lang.Byte", "short" to "java.lang.Short",
                              "char" to "java.lang.Character", "int" to "java.lang.Integer", "long" to "java.lang.Long",
                              "float" to "java.lang.Float", "double" to "java.lang.Double", "void" to "java.lang.Void")
    private val WIDENING = listOf("byte", "short", "char", "int", "long", "float", "double")

    @JvmStatic fun unbox(type: PsiType?): PsiPrimitiveType? =
      (type as? PsiClassType)?.let { t -> BOXES.entries.firstOrNull { it.value == t.fqn && it.key != "void" }?.let { PsiPrimitiveType(it.key) } }
  }
}
