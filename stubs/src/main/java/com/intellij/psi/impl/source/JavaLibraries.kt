// Stand-in for library jars a project may have attached: the declarations (sources) of the library classes the inspections and models name.
package com.intellij.psi.impl.source

object JavaLibraries {
  /**
   * Each annotation here declares only String value() default "", while the real ones differ;
   * jakarta.persistence.Column, for one, has name() and no value().
   */
  private fun annotations(pkg: String, vararg names: String) = names.map { "package $pkg; public @interface $it { String value() default \"\"; }" }

  @JvmField val JAKARTA_DATA: List<String> = listOf(
    "package jakarta.data.repository; public interface DataRepository<T, K> {}",
    "package jakarta.data.repository; public interface BasicRepository<T, K> extends DataRepository<T, K> {}",
    "package jakarta.data.repository; public interface CrudRepository<T, K> extends BasicRepository<T, K> {}",
    "package jakarta.data.page; public interface PageRequest {}",
  ) + annotations("jakarta.data.repository", "Repository", "Query", "Find", "Save", "Insert", "Delete", "Update", "OrderBy", "By", "Param")

  @JvmField val JAKARTA_PERSISTENCE: List<String> =
    annotations("jakarta.persistence", "Entity", "Embeddable", "MappedSuperclass", "Id", "Transient", "Column")

  @JvmField val SPRING_DATA_JDBC: List<String> = listOf(
    "package org.springframework.data.jdbc.core.mapping; public interface AggregateReference<T, ID> { ID getId(); }",
    "package org.springframework.data.repository; public interface Repository<T, ID> {}",
    "package org.springframework.data.repository; public interface CrudRepository<T, ID> extends Repository<T, ID> {}",
  ) + annotations("org.springframework.data.annotation", "Id", "Transient") +
    annotations("org.springframework.data.relational.core.mapping", "Table", "Column", "MappedCollection", "Embedded")
}
