package com.intellij.spring.data.jdbc

object SpringDataJdbcConstants {
  const val TABLE_ANNOTATION = "org.springframework.data.relational.core.mapping.Table"

  /** A class of the Spring Data JDBC library; its presence means the module uses Spring Data JDBC. */
  const val AGGREGATE_REFERENCE_CLASS = "org.springframework.data.jdbc.core.mapping.AggregateReference"

  val EMBEDDED_ANNOTATIONS: Array<String> = arrayOf(
    "org.springframework.data.relational.core.mapping.Embedded",
    "org.springframework.data.relational.core.mapping.Embedded.Nullable",
    "org.springframework.data.relational.core.mapping.Embedded.Empty",
  )
}
