// Stand-in for the IDE platform's persistence class roles.
package com.intellij.persistence.roles

enum class PersistenceClassRoleEnum { ENTITY, EMBEDDABLE, MAPPED_SUPERCLASS }
