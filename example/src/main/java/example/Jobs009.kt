/*
 * Defines three command-line jobs, looked up by name in jobs009, that load the given .java files
 * into a project with the Spring Data JDBC library attached. Arguments beginning with "--" are
 * options rather than files, and only the line-marker job reads one, "--dumb". The jobs print each
 * class's entity and attributes as the ORM searcher sees them, the line markers the provider
 * collects over every element, and the number of feature-usage events logged for repository
 * interfaces.
 */
package example

import com.intellij.internal.statistic.eventLog.FeatureUsageLogger
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.JavaLibraries
import com.intellij.spring.data.SpringDataFeatureUsagesCollector
import com.intellij.spring.data.jdbc.SpringDataJdbcEntityLineMarkerProvider
import com.intellij.spring.data.jdbc.orm.SpringDataJdbcOrmFramework
import java.nio.file.Path

/** A project with the Spring Data JDBC library attached and the given .java files (options start with "--") as its sources. */
private fun springProject(args: List<String>): Pair<JavaPsiFacade, List<PsiFile>> {
  // Option arguments are removed before the file check, so options alone still fail require.
  val paths = args.filter { !it.startsWith("--") }
  require(paths.isNotEmpty()) { "give one or more .java files" }
  val facade = JavaPsiFacade.getInstance(Project("spring-data"))
  facade.addLibrary(JavaLibraries.SPRING_DATA_JDBC)
  return facade to paths.map { facade.addFile(Path.of(it)) }
}

/**
 * Gives the name and type, then each applicable flag prefixed by ", ": an id attribute of type
 * java.lang.Long prints "id: java.lang.Long, id".
 */
private fun describe(attribute: OrmEntityAttribute): String =
  "${attribute.name}: ${attribute.typeFqn}" + listOfNotNull(
    "id".takeIf { attribute.isId }, "embedded".takeIf { attribute.isEmbedded() }, "transient".takeIf { attribute.isTransient() },
    attribute.associationCardinality?.name).joinToString("") { ", $it" }

val jobs009: Map<String, (List<String>) -> Any?> = mapOf(
  "spring-data-jdbc-entities" to { args ->
    val (_, files) = springProject(args)
    val searcher = OrmSearcher.getForFramework(SpringDataJdbcOrmFramework)
    val lines = mutableListOf<String>()
    for (psiClass in files.flatMap { it.classes.toList() }) {
      val entity = searcher.findEntityForClass(psiClass)
      if (entity == null) {
        lines += "${psiClass.name}: not an entity"
        continue
      }
      lines += "entity ${entity.name} (${entity.ormFramework.name})"
      for (attribute in entity.attributes) lines += "  " + describe(attribute)
    }
    lines.joinToString("\n")
  },
  "spring-data-jdbc-line-markers" to { args ->
    val (facade, files) = springProject(args)
    // The dumb flag is set on the project before any markers are collected.
    DumbService.getInstance(facade.project).isDumb = "--dumb" in args
    val provider = SpringDataJdbcEntityLineMarkerProvider()
    val lines = mutableListOf("${provider.getName()}${if ("--dumb" in args) " (dumb mode)" else ""}")
    for (file in files) {
      val markers = mutableListOf<com.intellij.codeInsight.daemon.LineMarkerInfo<*>>()
      // The provider receives every element of the file in a single call.
      provider.collectSlowLineMarkers(allPsiElements(file).toMutableList(), markers)
      markers.forEach { lines += "${file.name} $it" }
    }
    lines.joinToString("\n")
  },
  "spring-data-usage-events" to { args ->
    val (facade, files) = springProject(args)
    // The logger's event list is shared, so the count reported is its growth during this job.
    val before = FeatureUsageLogger.events.size
    // Each repository interface counts as created from completion with its first supertype as parent, each of its methods as a derived method.
    for (psiClass in files.flatMap { it.classes.toList() }.filter { it.isInterface }) {
      SpringDataFeatureUsagesCollector.repositoryGeneratedEventFromCompletion(facade.project, psiClass.superTypes.firstOrNull()?.fqn, "JAVA")
      psiClass.methods.forEach { SpringDataFeatureUsagesCollector.repositoryMethodGeneratedFromCompletion(facade.project, "JAVA") }
    }
    "${FeatureUsageLogger.events.size - before} events logged"
  },
)
