// Stand-in for the IDE platform's persistent object: an entity or embeddable with its model helper.
package com.intellij.persistence.model

import com.intellij.persistence.model.helpers.PersistentObjectModelHelper

interface PersistentObject {
  fun getObjectModelHelper(): PersistentObjectModelHelper
}
