// Stand-in for the IDE platform's persistent-object model helper: lists the mapped attributes.
package com.intellij.persistence.model.helpers

import com.intellij.persistence.model.PersistentAttribute

interface PersistentObjectModelHelper {
  fun getAttributes(): List<PersistentAttribute>
}
