// Stand-in for the rd UI model's visibility of a control.
package com.jetbrains.ide.model.uiautomation

enum class ControlVisibility { Visible, Hidden, Collapsed }
