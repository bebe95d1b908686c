// Stand-in for the IDE platform's property view that also offers its changes and its values as a flow.
package com.intellij.openapi.rd

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.flow.Flow

interface IPropertyViewWithFlow<out T> : IPropertyView<T> {
  val change: ISource<T>
  fun asFlow(): Flow<T>
}
