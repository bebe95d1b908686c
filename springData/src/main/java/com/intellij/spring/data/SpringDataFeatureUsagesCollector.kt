/*
 * Records two IDE usage-statistics counter events in one event group: a repository created from
 * completion, and a derived repository method created from completion. The repository event
 * carries the parent repository class and the language, while the method event carries only the
 * language. Before logging, the parent class name is reduced to an entry of a fixed allow-list or
 * to "Other", so only allowed values are ever sent.
 */
package com.intellij.spring.data

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object SpringDataFeatureUsagesCollector : CounterUsagesCollector() {

  /**
   * Matching against this list is exact, so a subinterface, a custom base repository or a null
   * name is logged as "Other".
   */
  private val BASE_REPOSITORY_CLASSES = listOf(
    "org.springframework.data.repository.reactive.RxJava3SortingRepository",
    "org.springframework.data.repository.Repository",
    "org.springframework.data.repository.ListCrudRepository",
    "org.springframework.data.repository.kotlin.CoroutineSortingRepository",
    "org.springframework.data.repository.kotlin.CoroutineCrudRepository",
    "org.springframework.data.jpa.repository.support.JpaRepositoryImplementation",
    "org.springframework.data.jpa.repository.JpaRepository",
    "org.springframework.data.repository.reactive.RxJava3CrudRepository",
    "org.springframework.data.repository.CrudRepository",
    "org.springframework.data.repository.PagingAndSortingRepository",
    "org.springframework.data.repository.ListPagingAndSortingRepository",
    "org.springframework.data.repository.reactive.ReactiveSortingRepository",
  )

  /**
   * Only the listed class names and "Other" are accepted as values, so anything outside the list
   * has to be mapped to "Other" before logging.
   */
  private val PARENT_REPOSITORY_CLASS = StringEventField.ValidatedByAllowedValues("parent_repository_class", BASE_REPOSITORY_CLASSES + "Other")

  /**
   * The arguments are the group id, its version, the recorder and a description; every event below
   * is registered on this group.
   */
  private val GROUP = EventLogGroup(
    "spring.data",
    3,
    "FUS",
    "Spring Data features usages"
  )

  /**
   * A vararg event receives its values as field pairs built with with(), so each log call has to
   * pair every value with its field.
   */
  private val NEW_REPOSITORY_CREATED_FROM_COMPLETION = GROUP.registerVarargEvent(
    "repository.created.from.completion",
    "New repository was created from completion",
    PARENT_REPOSITORY_CLASS,
    EventFields.LanguageById
  )

  /**
   * A single-field event, so log takes the language string directly, without with().
   */
  private val NEW_REPOSITORY_METHOD_CREATED_FROM_COMPLETION = GROUP.registerEvent(
    "repository.method.created.from.completion",
    EventFields.LanguageById,
    """New repository derived method was created from completion"""
  )

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Example: "org.springframework.data.jpa.repository.JpaRepository" is logged unchanged, while a
   * custom interface name or null is logged as "Other".
   */
  fun repositoryGeneratedEventFromCompletion(project: Project, parentRepository: String?, language: String?) {
    NEW_REPOSITORY_CREATED_FROM_COMPLETION.log(
      project,
      PARENT_REPOSITORY_CLASS.with(BASE_REPOSITORY_CLASSES.firstOrNull { it == parentRepository } ?: "Other"),
      EventFields.LanguageById.with(language)
    )
  }

  fun repositoryMethodGeneratedFromCompletion(project: Project, language: String?) {
    NEW_REPOSITORY_METHOD_CREATED_FROM_COMPLETION.log(
      project,
      language
    )
  }
}
