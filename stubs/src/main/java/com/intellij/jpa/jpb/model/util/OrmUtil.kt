// Stand-in for the JPA model's OrmUtil: the gutter icon of an attribute by its kind.
package com.intellij.jpa.jpb.model.util

import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute.AssociationCardinality
import javax.swing.Icon

object OrmUtil {
  @JvmStatic fun getOrmAttributeIcon(attribute: OrmEntityAttribute): Icon = when {
    attribute.isId -> JpaIcons.AttributeId
    else -> when (attribute.associationCardinality) {
      AssociationCardinality.MANY_TO_ONE -> JpaIcons.Relations.ManyToOne
      AssociationCardinality.ONE_TO_MANY -> JpaIcons.Relations.OneToMany
      AssociationCardinality.ONE_TO_ONE -> JpaIcons.Relations.OneToOne
      AssociationCardinality.MANY_TO_MANY -> JpaIcons.Relations.ManyToMany
      null -> if (attribute.isEmbedded()) JpaIcons.Embedded else JpaIcons.AttributeBasic
    }
  }
}
