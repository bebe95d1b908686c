/*
 * Models a Spring Data JDBC entity on top of a PSI class, held through a smart pointer. Attributes
 * are built lazily from the class's fields, inherited ones included, and cached on the PSI class
 * until that class or any of its supertypes changes. Equality and hashing follow the class pointer
 * only.
 */
package com.intellij.spring.data.jdbc.orm.model

import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.spring.data.jdbc.orm.SpringDataJdbcOrmFramework

class SpringDataJdbcOrmEntity : OrmEntity {
  override val ormFramework: OrmFramework
    get() = SpringDataJdbcOrmFramework

  override val name: String

  override val classPsiPointer: SmartPsiElementPointer<PsiClass>

  /**
   * Yields an empty list once the pointed class can no longer be resolved.
   */
  override val attributes: List<SpringDataJdbcOrmEntityAttribute>
    get() = classPsiPointer.element?.let { psiClass ->
      CachedValuesManager.getCachedValue(psiClass) {
        // Keyed by field name, so when two fields share a name, the one met later in allFields
        // wins.
        val fields = mutableMapOf<String, SpringDataJdbcOrmEntityAttribute>()
        for (psiField in psiClass.allFields) {
          // Static fields, Java-transient fields and fields annotated with Spring's @Transient are
          // not columns and are skipped.
          if (psiField.hasModifierProperty(PsiModifier.STATIC) ||
              psiField.hasModifierProperty(PsiModifier.TRANSIENT) ||
              psiField.hasAnnotation("org.springframework.data.annotation.Transient")
          ) continue
          val fieldName = psiField.name
          fields[fieldName] = SpringDataJdbcOrmEntityAttribute(fieldName, Fqn.ofType(psiField.type, psiField, psiClass), psiField)
        }

        val dependencies = mutableSetOf(psiClass)
        var supers = psiClass.supers.toList()
        // Walks the supertypes level by level; filter(dependencies::add) keeps only classes not
        // seen before, so shared or cyclic supertypes are visited once and the loop ends when a
        // level adds nothing new.
        while (supers.isNotEmpty()) supers = supers.filter(dependencies::add).flatMap { it.supers.toList() }
        // Every collected class is a dependency, so editing a field in any superclass drops the
        // cached list.
        CachedValueProvider.Result.create(fields.values.toList(), dependencies)
      }
    } ?: emptyList()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SpringDataJdbcOrmEntity

    return classPsiPointer == other.classPsiPointer
  }

  override fun hashCode() = classPsiPointer.hashCode()

  constructor(psiClass: PsiClass) : super() {
    // A class with no name, such as an anonymous one, gets an empty string.
    name = psiClass.name ?: ""
    classPsiPointer = SmartPointerManager.createPointer(psiClass)
  }
}
