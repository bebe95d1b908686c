// Stand-in for the JPA model's ORM element: an entity or an attribute of one.
package com.intellij.jpa.jpb.model.orm.model

interface OrmElement {
  val name: String
  val ormFramework: OrmFramework
}
