/*
 * Tests the Jakarta Data support against an in-memory project that holds a Book entity and a Books
 * repository. The repository's methods cover valid derived queries, a missing property, a wrong
 * parameter type, an unresolved OrderBy value, a By parameter, a Query method and a default
 * method. The first test checks repository discovery and types. Two tests run the inspections
 * through inspect and compare their problems, and the last checks the query language and a Query
 * method's entity.
 */
package com.intellij.javaee.jakarta.data

import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.javaee.jakarta.data.jdql.JakartaDataQLLanguage
import com.intellij.javaee.jakarta.data.jdql.injector.JakartaDataQueryAnnotationExternalContextEntityProvider
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil
import com.intellij.javaee.jakarta.data.repository.inspections.JakartaDataRepositoryMethodInconsistencyInspection
import com.intellij.javaee.jakarta.data.repository.inspections.JakartaDataRepositoryMethodParametersInspection
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.JavaLibraries
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JakartaDataJobsTest {
  /**
   * Properties initialize in declaration order: the libraries and Book must be in the facade
   * before Books is added and before findClass looks up lib.Books.
   */
  private val facade = JavaPsiFacade.getInstance(Project("test")).apply {
    addLibrary(JavaLibraries.JAKARTA_DATA)
    addLibrary(JavaLibraries.JAKARTA_PERSISTENCE)
    addFile("Book.java", "package lib; @jakarta.persistence.Entity public class Book { Long id; String title; int pages; }")
  }
  private val repositoryFile = facade.addFile("Books.java", """
    package lib;
    import jakarta.data.repository.*;
    import java.util.List;
    @Repository public interface Books extends DataRepository<Book, Long> {
      List<Book> findByTitle(String title);
      List<Book> findByTitleAndAuthor(String title, String author);
      List<Book> findByPagesGreaterThan(String pages);
      @OrderBy("rating") List<Book> findByPages(int pages);
      List<Book> byTitle(@By("pages") String pages);
      @Query("where title = :t") List<Book> search(String t);
      default int none() { return 0; }
    }
    """.trimIndent())
  private val books = facade.findClass("lib.Books")!!

  /**
   * Visits every PSI element of the repository file depth first, each before its children, so
   * problems come back in the order the walk reaches their elements.
   */
  private fun inspect(tool: AbstractBaseUastLocalInspectionTool): List<ProblemDescriptor> {
    // The false argument marks a batch run rather than an on-the-fly one.
    val holder = ProblemsHolder(InspectionManager.getInstance(facade.project), repositoryFile, false)
    val visitor = tool.buildVisitor(holder, false)
    fun walk(e: PsiElement) { e.accept(visitor); e.children.forEach(::walk) }
    walk(repositoryFile)
    return holder.results
  }

  @Test
  fun `repositories, entity and id types, query methods and properties`() {
    assertEquals(listOf("Books"), JakartaDataRepositoryUtil.getJakartaDataRepositories(facade.defaultModule).map { it.psiElement.name })
    val types = JakartaDataRepositoryUtil.substituteRepositoryTypes(books)!!
    assertEquals("Book Long", "${types.first.name} ${types.second.presentableText}")
    // byTitle, search and the default method none are expected to be left out of the repository
    // methods.
    assertEquals(listOf("findByTitle", "findByTitleAndAuthor", "findByPagesGreaterThan", "findByPages"),
                 JakartaDataRepositoryUtil.getRepositoryMethods(books).map { it.name })
    assertEquals(setOf("id", "title", "pages"), JakartaDataRepositoryUtil.getProperties(types.first))
  }

  @Test
  fun `method names naming missing properties and unresolved OrderBy values are reported`() {
    // The Author problem comes first because findByTitleAndAuthor precedes findByPages in the
    // file.
    assertEquals(listOf("Cannot resolve property 'Author' in Book [findByTitleAndAuthor]", "Cannot resolve entity attribute [\"rating\"]"),
                 inspect(JakartaDataRepositoryMethodInconsistencyInspection()).map { "${it.descriptionTemplate} [${it.psiElement.text}]" })
  }

  @Test
  fun `wrong parameter types are reported with the change-parameters fix, and By parameters are type-checked`() {
    // Each line is the description, the element text and the fix names; the By problem has no fix,
    // so its line ends in the bracket and a space.
    assertEquals(listOf("Required parameters: int [findByPagesGreaterThan] Change parameters to (int pages)",
                        "Parameter type must be assignable to the attribute type 'int' [String] "),
                 inspect(JakartaDataRepositoryMethodParametersInspection())
                   .map { "${it.descriptionTemplate} [${it.psiElement.text}] " + it.fixes.joinToString { f -> f.name } })
  }

  @Test
  fun `query language and the entity of a Query method`() {
    val language = JakartaDataQLLanguage.INSTANCE
    assertEquals("JakartaDataQL HQL JakartaDataQL", "${language.getID()} ${language.getBaseLanguage()?.getID()} ${language.getAssociatedFileType().getName()}")
    val search = (books.toUElement() as UClass).methods.single { it.name == "search" }
    // The host is the string value of search's only annotation, Query, whose entity must resolve
    // to Book with its three fields.
    val host = search.uAnnotations.single().findAttributeValue("value")!!
    val entity = JakartaDataQueryAnnotationExternalContextEntityProvider().getEntity(host)!!
    assertEquals("Book [id, title, pages]", "${entity.getName()} ${entity.getAttributes().map { it.getName() }}")
  }
}
