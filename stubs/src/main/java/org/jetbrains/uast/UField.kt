// Stand-in for UAST's UField.
package org.jetbrains.uast

interface UField : UVariable
