// Stand-in for the rd UI model's sizing types of a grid cell.
package com.jetbrains.ide.model.uiautomation

enum class BeSizingType { Fit, Fill }
