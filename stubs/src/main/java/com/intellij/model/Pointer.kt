// Stand-in for the IDE platform's Pointer: a handle that gives its target back, or null once the target is gone.
package com.intellij.model

interface Pointer<T> {
  fun dereference(): T?
}
