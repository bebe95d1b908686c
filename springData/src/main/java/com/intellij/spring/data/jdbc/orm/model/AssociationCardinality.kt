package com.intellij.spring.data.jdbc.orm.model

import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute

/** The association kinds of an ORM attribute, as the model classes of this package name them. */
typealias AssociationCardinality = OrmEntityAttribute.AssociationCardinality
