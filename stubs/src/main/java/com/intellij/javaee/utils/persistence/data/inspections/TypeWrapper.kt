// Stand-in for the derived-query inspections' TypeWrapper: how expected parameter types are wrapped when listed; UNKNOWN lists them bare.
package com.intellij.javaee.utils.persistence.data.inspections

enum class TypeWrapper { UNKNOWN }
