/*
 * Defines four command-line jobs, looked up by name in jobs008, that load the given .java files
 * into a project with the Jakarta Data and Persistence libraries attached. One job reports the
 * repository utilities' view of each class; two run a repository inspection over every element of
 * every file; the last prints the query language's registration and the entity that each
 * annotation value resolves to. allPsiElements supplies the flat element list used by the
 * inspections and is also reused by the Spring Data jobs.
 */
package example

import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.javaee.jakarta.data.jdql.JakartaDataQLLanguage
import com.intellij.javaee.jakarta.data.jdql.injector.JakartaDataQueryAnnotationExternalContextEntityProvider
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil
import com.intellij.javaee.jakarta.data.repository.inspections.JakartaDataRepositoryMethodInconsistencyInspection
import com.intellij.javaee.jakarta.data.repository.inspections.JakartaDataRepositoryMethodParametersInspection
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.JavaLibraries
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement
import java.nio.file.Path

/** A project with the Jakarta Data and Persistence libraries attached and the given .java files as its sources. */
private fun jakartaProject(paths: List<String>): Pair<JavaPsiFacade, List<PsiFile>> {
  require(paths.isNotEmpty()) { "give one or more .java files" }
  val facade = JavaPsiFacade.getInstance(Project("jakarta-data"))
  facade.addLibrary(JavaLibraries.JAKARTA_DATA)
  facade.addLibrary(JavaLibraries.JAKARTA_PERSISTENCE)
  // Files are added in argument order, and the returned list keeps that order.
  return facade to paths.map { facade.addFile(Path.of(it)) }
}

/** Every element of the file, as the IDE hands them to inspections and line-marker providers. */
internal fun allPsiElements(element: PsiElement): List<PsiElement> = listOf(element) + element.children.flatMap { allPsiElements(it) }

/**
 * Each file gets its own holder, with isOnTheFly false, and the visitor is applied to every
 * element. Each result line is prefixed with the file name.
 */
private fun runInspection(tool: AbstractBaseUastLocalInspectionTool, files: List<PsiFile>): List<String> = files.flatMap { file ->
  val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, false)
  val visitor = tool.buildVisitor(holder, false)
  allPsiElements(file).forEach { it.accept(visitor) }
  holder.results.map { "${file.name} $it" }
}

val jobs008: Map<String, (List<String>) -> Any?> = mapOf(
  "jakarta-data-repositories" to { args ->
    val (facade, files) = jakartaProject(args)
    val module = facade.defaultModule
    val lines = mutableListOf("Jakarta Data library: ${JakartaDataRepositoryUtil.hasJakartaDataRepository(module)}",
                              "@Repository classes: " + JakartaDataRepositoryUtil.getJakartaDataRepositories(module).map { it.psiElement.name })
    // Only the top-level classes of each file are examined.
    for (psiClass in files.flatMap { it.classes.toList() }) {
      if (!JakartaDataRepositoryUtil.isRepository(psiClass)) {
        lines += "${psiClass.name}: not a repository"
        continue
      }
      val types = JakartaDataRepositoryUtil.substituteRepositoryTypes(psiClass)
      // substituteRepositoryTypes may return null, which prints null for both the entity and the
      // id.
      lines += "${psiClass.name}: repository, entity ${types?.first?.name}, id ${types?.second?.presentableText}"
      lines += "  query methods: " + JakartaDataRepositoryUtil.getRepositoryMethods(psiClass).map { it.name }
      // Lists the declared methods that isQueryMethod rejects, computed separately from the
      // query-method list above.
      lines += "  other methods: " + psiClass.methods.filter { !JakartaDataRepositoryUtil.isQueryMethod(it) }.map { it.name }
      // Entity properties are printed sorted, and only when an entity type resolved.
      types?.first?.let { lines += "  entity properties: " + JakartaDataRepositoryUtil.getProperties(it).sorted() }
    }
    lines.joinToString("\n")
  },
  "jakarta-data-method-names" to { args ->
    runInspection(JakartaDataRepositoryMethodInconsistencyInspection(), jakartaProject(args).second).ifEmpty { listOf("no problems") }.joinToString("\n")
  },
  "jakarta-data-method-parameters" to { args ->
    runInspection(JakartaDataRepositoryMethodParametersInspection(), jakartaProject(args).second).ifEmpty { listOf("no problems") }.joinToString("\n")
  },
  "jakarta-data-query-entity" to { args ->
    val files = jakartaProject(args).second
    val language = JakartaDataQLLanguage.INSTANCE
    val fileType = language.getAssociatedFileType()
    val lines = mutableListOf("language ${language.getID()} \"${language.getDisplayName()}\" based on ${language.getBaseLanguage()?.getID()}, " +
                              "file type ${fileType.getName()} (.${fileType.getDefaultExtension()})")
    val provider = JakartaDataQueryAnnotationExternalContextEntityProvider()
    for (psiClass in files.flatMap { it.classes.toList() }) {
      // The cast throws if toUElement gives null or an element that is not a UClass.
      val uClass = psiClass.toUElement() as UClass
      for (method in uClass.methods) {
        for (annotation: UAnnotation in method.uAnnotations) {
          // Annotations without a value attribute are skipped.
          val host = annotation.findAttributeValue("value") ?: continue
          val entity = provider.getEntity(host)
          // The annotation's value is evaluated to its constant and printed beside the entity
          // found for it.
          lines += "${psiClass.name}.${method.name} @${annotation.uastAnchor?.name}(${host.evaluate()}): " +
                   (entity?.let { e -> "entity ${e.getName()} " + e.getAttributes().map { it.getName() } } ?: "no entity")
        }
      }
    }
    lines.joinToString("\n")
  },
)
