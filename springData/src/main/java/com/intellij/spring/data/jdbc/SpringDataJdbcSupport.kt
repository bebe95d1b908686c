package com.intellij.spring.data.jdbc

import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.module.Module

/**
 * True when the Spring Data JDBC library is attached to the module.
 */
fun Module.hasSpringDataJdbcSupport(): Boolean = JavaLibraryUtil.hasLibraryClass(this, SpringDataJdbcConstants.AGGREGATE_REFERENCE_CLASS)
