// Stand-in for the IDE platform's service accessors: look the class up in the stand-in registry.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

/**
 * Only instances registered beforehand are found; the IDE platform creates declared services on
 * first request instead.
 */
fun serviceNotFoundError(cls: Class<*>): Nothing = throw IllegalStateException("service not registered: ${cls.name}")
fun serviceNotFoundError(owner: ComponentManager, cls: Class<*>): Nothing = throw IllegalStateException("service not registered in $owner: ${cls.name}")

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service<T>()
inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)
suspend inline fun <reified T : Any> serviceAsync(): T = service<T>()

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java) ?: serviceNotFoundError(T::class.java)
inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)
suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service<T>()
