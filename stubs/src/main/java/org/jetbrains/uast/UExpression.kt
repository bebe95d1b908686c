// Stand-in for UAST's UExpression: an expression, here an annotation attribute value.
package org.jetbrains.uast

interface UExpression : UElement {
  /** The value of a literal, null for other expressions. */
  fun evaluate(): Any?
}
