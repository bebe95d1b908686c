/*
 * Adds gutter markers to Spring Data JDBC entity classes and their persistent attributes, with all
 * markers built in the slow pass. For each batch it checks once that the module supports Spring
 * Data JDBC, then maps every element to the UAST declaration it names. While indexing is running,
 * markers come from plain annotation-name and type-text checks and do nothing when clicked. Once
 * indices are ready, OrmSearcher decides which classes are entities, and the markers carry ORM
 * model objects. calculateInDumbMode turns IndexNotReadyException into null, so a lookup that
 * needs indices skips the element instead of failing.
 */
package com.intellij.spring.data.jdbc

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.icons.AllIcons
import com.intellij.java.ultimate.icons.JavaUltimateIcons
import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.gutter.OrmElementLineMarkerInfo
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.reference.TemplateHelper
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.getType
import com.intellij.jpa.jpb.model.util.module
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.spring.data.jdbc.orm.SpringDataJdbcOrmFramework
import com.intellij.spring.data.jdbc.orm.model.SpringDataJdbcOrmEntity
import com.intellij.spring.data.jdbc.orm.model.SpringDataJdbcOrmEntityAttribute
import com.intellij.spring.data.utils.SpringDataBundle
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UField
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUParentForIdentifier
import org.jetbrains.uast.getUastParentOfType

import javax.swing.Icon

class SpringDataJdbcEntityLineMarkerProvider : LineMarkerProviderDescriptor(), DumbAware {

  /**
   * Searcher limited to the Spring Data JDBC framework, shared by every smart-mode check below.
   */
  private val ormSearcher = OrmSearcher.getForFramework(SpringDataJdbcOrmFramework)

  override fun getName(): String = SpringDataBundle.message("spring.data.jdbc.gutter.name")

  override fun getIcon(): Icon = AllIcons.Javaee.PersistenceEntity

  /**
   * Returns nothing here, so markers appear only through collectSlowLineMarkers.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    return null
  }

  override fun collectSlowLineMarkers(elements: MutableList<out PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    // The whole batch is judged by the project and module of its first element, and an empty list
    // yields no markers.
    val project = elements.firstOrNull()?.project ?: return
    // Dumb state is read once, so the branch chosen stays fixed for the whole batch even if
    // indexing finishes partway through.
    val isDumbMode = DumbService.isDumb(project)

    val module = calculateInDumbMode { elements.firstOrNull()?.module() } ?: return
    // Comparing with true treats both false and null (index not ready) as unsupported.
    if (calculateInDumbMode { module.hasSpringDataJdbcSupport() } != true) return

    for (element in elements) {
      ProgressManager.checkCanceled()
      // Elements that are not the identifier of a UAST declaration give null and are skipped.
      val uElement = calculateInDumbMode { getUParentForIdentifier(element) } ?: continue
      val lineMarkerInfo = if (isDumbMode) {
        calculateInDumbMode { getLineMarkerInDumbMode(element, uElement) }
      }
      else {
        getLineMarkerInSmartMode(uElement)
      }
      if (lineMarkerInfo != null) {
        result.add(lineMarkerInfo)
      }
    }
  }

  private fun getLineMarkerInDumbMode(psiElement: PsiElement, uElement: UElement): LineMarkerInfo<*>? {
    when (uElement) {
      is UClass -> {
        // Matched by short name without resolving, so any annotation named Table counts, whatever
        // its package.
        if (uElement.uAnnotations.any { it.uastAnchor?.name == "Table" }) {
          return LineMarkerInfo(
            psiElement,
            psiElement.textRange,
            JavaUltimateIcons.Javaee.Gutter.PersistenceEntity,
            { SpringDataBundle.message("spring.data.jdbc.gutter.entity.actions") },
            { _, _ -> },
            GutterIconRenderer.Alignment.LEFT,
            { SpringDataBundle.message("spring.data.jdbc.gutter.entity.actions") }
          )
        }
      }
      is UVariable -> {
        // Only fields, or parameters that TemplateHelper reports as primary constructor
        // parameters, can get a marker.
        if (uElement is UField || uElement.sourcePsi?.let { TemplateHelper.getInstance(it)?.isPrimaryConstructorParameter(uElement) } == true) {
          val presentableText = uElement.type.presentableText
          // Checked by type text, so "AggregateReference<Customer, Long>" gets the ManyToOne icon
          // whatever its annotations.
          val icon = if (presentableText.startsWith("AggregateReference<")) JpaIcons.Relations.ManyToOne
          else {
            // The first matching annotation in declaration order picks the icon, so @Column
            // followed by @Id gives the basic icon, and a variable with none of the three gets no
            // marker.
            uElement.uAnnotations
              .firstNotNullOfOrNull { uAnnotation ->
                when (uAnnotation.uastAnchor?.name) {
                  "Id" -> JpaIcons.AttributeId
                  "MappedCollection" -> JpaIcons.Relations.OneToMany
                  "Column" -> JpaIcons.AttributeBasic
                  else -> null
                }
              } ?: return null
          }

          // The click handler does nothing, so dumb-mode markers show only the icon and tooltip.
          return LineMarkerInfo(
            psiElement, psiElement.textRange, icon,
            { SpringDataBundle.message("spring.data.jdbc.gutter.attribute.actions") },
            { _, _ -> },
            GutterIconRenderer.Alignment.LEFT,
            { SpringDataBundle.message("spring.data.jdbc.gutter.attribute.actions") }
          )
        }
      }
    }
    return null
  }

  private fun getLineMarkerInSmartMode(uElement: UElement): LineMarkerInfo<*>? {
    if (uElement is UClass) {
      if (ormSearcher.isEntity(uElement.javaPsi)) {
        return createEntityMarker(uElement.javaPsi)
      }
    }
    else if (uElement is UVariable) {
      // Static members are excluded, and only fields or primary constructor parameters qualify, as
      // in dumb mode.
      if (!uElement.isStatic && (uElement is UField || uElement.sourcePsi?.let { TemplateHelper.getInstance(it)?.isPrimaryConstructorParameter(uElement) } == true)) {
        val uClass = uElement.getUastParentOfType<UClass>() ?: return null
        if (!ormSearcher.isEntity(uClass.javaPsi)) return null

        // Unlike dumb mode, this annotation is matched by its fully qualified name.
        if (uElement.hasAnnotation("org.springframework.data.annotation.Transient")) return null

        val elt = uElement.sourcePsi ?: return null

        // A member builds its attribute directly from its own type; any other source element is
        // looked up by name among the attributes of the entity model.
        val attribute = if (elt is PsiMember) {
          val type = elt.getType() ?: return null
          // A member with a null name gets an empty attribute name.
          SpringDataJdbcOrmEntityAttribute(elt.name ?: "", typeFqn = Fqn.ofType(type, elt, uClass.javaPsi), psiMember = elt)
        }
        else {
          val entity = ormSearcher.findEntityForClass(uClass.javaPsi) ?: return null
          entity.attributes?.find { it.name == uElement.name } ?: return null
        }
        return createFieldMarker(uClass, attribute)
      }
    }
    return null
  }

  private fun createEntityMarker(element: PsiClass): LineMarkerInfo<*>? {
    // Anchors the marker on the class name identifier when there is one, and otherwise on the
    // whole class.
    val targetElement: PsiElement = element.identifyingElement ?: element
    val ormEntity = SpringDataJdbcOrmEntity(element)
    // The entity is passed both as the marked element and as its owning entity.
    return OrmElementLineMarkerInfo(
      ormEntity,
      ormEntity,
      targetElement,
      JavaUltimateIcons.Javaee.Gutter.PersistenceEntity,
      SpringDataBundle.message("spring.data.jdbc.gutter.entity.actions")
    )
  }

  private fun createFieldMarker(uClass: UClass, ormEntityAttribute: OrmEntityAttribute): LineMarkerInfo<*>? {
    // An attribute whose member pointer is missing or no longer resolves gives no marker.
    val psiMember = ormEntityAttribute.psiMemberPointer?.element ?: return null
    val targetElement: PsiElement = (psiMember as? PsiNameIdentifierOwner)?.identifyingElement ?: psiMember
    return OrmElementLineMarkerInfo(
      ormEntityAttribute,
      SpringDataJdbcOrmEntity(uClass.javaPsi),
      targetElement,
      OrmUtil.getOrmAttributeIcon(ormEntityAttribute),
      SpringDataBundle.message("spring.data.jdbc.gutter.attribute.actions")
    )
  }

  // Returns null instead of failing when indices are not ready
  private fun <T> calculateInDumbMode(func: () -> T): T? {
    // Only IndexNotReadyException is caught, so other exceptions still propagate, and a null
    // returned by func cannot be told apart from a failure.
    return try {
      func()
    } catch (e: IndexNotReadyException) {
      null
    }
  }

}
