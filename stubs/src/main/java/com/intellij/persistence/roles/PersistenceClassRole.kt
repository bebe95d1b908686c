// Stand-in for the IDE platform's persistence class role: a class's role and its persistent object.
package com.intellij.persistence.roles

import com.intellij.persistence.model.PersistentObject

class PersistenceClassRole(private val type: PersistenceClassRoleEnum, private val persistentObject: PersistentObject) {
  fun getType(): PersistenceClassRoleEnum = type
  fun getPersistentObject(): PersistentObject = persistentObject
}
