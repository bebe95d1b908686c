// Stand-in for the rd framework's pretty printer: the printed form of a value (its toString here).
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
