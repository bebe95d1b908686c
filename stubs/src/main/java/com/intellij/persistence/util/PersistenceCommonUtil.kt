// Stand-in for the IDE platform's persistence model: a class's roles come from its JPA annotations (Entity, Embeddable, MappedSuperclass); its attributes are the fields that are neither static, transient nor @Transient.
package com.intellij.persistence.util

import com.intellij.persistence.model.PersistentAttribute
import com.intellij.persistence.model.PersistentObject
import com.intellij.persistence.model.helpers.PersistentObjectModelHelper
import com.intellij.persistence.roles.PersistenceClassRole
import com.intellij.persistence.roles.PersistenceClassRoleEnum
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiModifier
import com.intellij.util.xml.GenericValue

object PersistenceCommonUtil {
  private val ROLE_ANNOTATIONS = listOf(
    "Entity" to PersistenceClassRoleEnum.ENTITY, "Embeddable" to PersistenceClassRoleEnum.EMBEDDABLE,
    "MappedSuperclass" to PersistenceClassRoleEnum.MAPPED_SUPERCLASS)

  /**
   * Roles come only from annotations here, so mappings declared in XML descriptors, which the
   * IDE's model reads, give no role.
   */
  @JvmStatic fun getPersistenceRoles(psiClass: PsiClass): Array<PersistenceClassRole> =
    ROLE_ANNOTATIONS.filter { (name, _) -> psiClass.hasAnnotation("jakarta.persistence.$name") || psiClass.hasAnnotation("javax.persistence.$name") }
      .map { (_, role) -> PersistenceClassRole(role, AnnotatedObject(psiClass)) }.toTypedArray()

  private class AnnotatedObject(private val psiClass: PsiClass) : PersistentObject, PersistentObjectModelHelper {
    override fun getObjectModelHelper(): PersistentObjectModelHelper = this
    // Only fields count here, so properties mapped through getters give no attribute.
    override fun getAttributes(): List<PersistentAttribute> = psiClass.allFields
      .filter { f ->
        !f.hasModifierProperty(PsiModifier.STATIC) && !f.hasModifierProperty(PsiModifier.TRANSIENT) &&
        !f.hasAnnotation("jakarta.persistence.Transient") && !f.hasAnnotation("javax.persistence.Transient")
      }
      .map { f ->
        object : PersistentAttribute {
          override fun getName() = object : GenericValue<String> {
            override fun getValue(): String = f.name
            override fun getStringValue(): String = f.name
          }
          override fun getPsiMember(): PsiMember = f
        }
      }
  }
}
