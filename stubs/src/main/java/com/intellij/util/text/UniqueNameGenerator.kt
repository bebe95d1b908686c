// Stand-in for the IDE platform's unique name generator: a name not given before, with a number appended when needed.
package com.intellij.util.text

class UniqueNameGenerator {
  private val used = HashSet<String>()

  fun generateUniqueName(name: String): String = synchronized(used) {
    var candidate = name
    var n = 1
    while (!used.add(candidate)) candidate = name + n++
    candidate
  }
}
