// Stand-in for the protocol's project-view drag-and-drop kinds: what a drop does and where it goes in the order.
package com.jetbrains.rd.ide.model

enum class RdDndActionType { Copy, Move }

enum class RdDndOrderType { None, Before, After, Inside }
