/*
 * Checks the Spring Data JDBC support against one Java file with two @Table classes: which fields
 * become entity attributes and how each is classed, which elements get gutter markers, and what
 * the usage collector logs. The library is added to the project before the file. JUnit 5 makes a
 * new instance, and so a new project and file, for each test.
 */
package com.intellij.spring.data

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.JavaLibraries
import com.intellij.spring.data.jdbc.SpringDataJdbcEntityLineMarkerProvider
import com.intellij.spring.data.jdbc.orm.model.SpringDataJdbcOrmEntity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpringDataJobsTest {
  private val project = Project("test")
  private val file = JavaPsiFacade.getInstance(project).run {
    addLibrary(JavaLibraries.SPRING_DATA_JDBC)
    addFile("Shelf.java", """
      package shop;
      import java.util.Set;
      import org.springframework.data.annotation.*;
      import org.springframework.data.jdbc.core.mapping.AggregateReference;
      import org.springframework.data.relational.core.mapping.*;
      @Table public class Shelf {
        @Id Long id;
        String label;
        Set<Item> items;
        AggregateReference<Shelf, Long> parent;
        Item featured;
        @Embedded Place place;
        @Transient String cache;
        transient int hits;
        static int total;
      }
      @Table class Item { @Id ItemKey key; }
      class ItemKey { long a; }
      class Place { String city; }
      """.trimIndent())
  }

  @Test
  fun `entity attributes with id, embedded and association cardinality`() {
    // classes[0] is Shelf, the first class in the source.
    val shelf = SpringDataJdbcOrmEntity(file.classes[0])
    // The expected list leaves out cache, hits and total, which are the @Transient, transient and
    // static fields. label shows null because a plain String has no cardinality. The set of Item
    // gives ONE_TO_MANY, the AggregateReference gives MANY_TO_ONE, and the single Item gives
    // ONE_TO_ONE.
    assertEquals(listOf("id id", "label null", "items ONE_TO_MANY", "parent MANY_TO_ONE", "featured ONE_TO_ONE", "place embedded"),
                 shelf.attributes.map { "${it.name} " + if (it.isId) "id" else if (it.isEmbedded()) "embedded" else it.associationCardinality })
    // Item's only attribute is key, typed by the non-@Table class ItemKey. It is expected to count
    // as embedded. The expression never looks at isId here.
    assertEquals("key embedded", SpringDataJdbcOrmEntity(file.classes[1]).attributes.single().let { "${it.name} " + if (it.isEmbedded()) "embedded" else "" })
  }

  @Test
  fun `line markers for entity classes and their attributes`() {
    // A pre-order walk, so the elements, and the markers after them, follow source order.
    fun all(e: PsiElement): List<PsiElement> = listOf(e) + e.children.flatMap(::all)
    val markers = mutableListOf<LineMarkerInfo<*>>()
    SpringDataJdbcEntityLineMarkerProvider().collectSlowLineMarkers(all(file).toMutableList(), markers)
    // hits gets a marker although it is not an attribute. cache and total get none. ItemKey and
    // Place carry no @Table and get no class marker.
    assertEquals(listOf("Shelf", "id", "label", "items", "parent", "featured", "place", "hits", "Item", "key"), markers.map { it.element.text })
    // Index 4 is parent, the AggregateReference, so it shows the many-to-one icon.
    assertEquals("jpa/relations/manyToOne.svg", markers[4].icon.toString())
  }

  @Test
  fun `usage events are logged with their fields`() {
    // The logged events are read from a static list that other calls may also fill, so only the
    // events added after this count are compared.
    val before = FeatureUsageLogger.events.size
    // The class name given here is logged as Other, as the expected string below shows.
    SpringDataFeatureUsagesCollector.repositoryGeneratedEventFromCompletion(project, "com.example.MyRepo", "JAVA")
    SpringDataFeatureUsagesCollector.repositoryMethodGeneratedFromCompletion(project, "kotlin")
    assertEquals(listOf("spring.data.v3 repository.created.from.completion {parent_repository_class=Other, lang=JAVA}",
                        "spring.data.v3 repository.method.created.from.completion {lang=kotlin}"),
                 FeatureUsageLogger.events.drop(before).map { it.toString() })
    // A private static field is read by reflection, hence get(null).
    val parentField = SpringDataFeatureUsagesCollector::class.java.getDeclaredField("PARENT_REPOSITORY_CLASS")
      .apply { isAccessible = true }.get(null) as StringEventField.ValidatedByAllowedValues
    assertTrue(FeatureUsageLogger.events[before].data["parent_repository_class"] in parentField.allowedValues)
  }
}
