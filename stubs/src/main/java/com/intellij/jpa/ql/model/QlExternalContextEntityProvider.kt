// Stand-in for the IDE platform's extension that gives the entity a query string (the host) runs against.
package com.intellij.jpa.ql.model

import org.jetbrains.uast.UElement

interface QlExternalContextEntityProvider {
  fun getEntity(host: UElement): QlEntity?
}
