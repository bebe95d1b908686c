// Stand-in for the IDE platform's result helper: the value of a result, or null after logging its failure.
package com.intellij.openapi.diagnostic

fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
