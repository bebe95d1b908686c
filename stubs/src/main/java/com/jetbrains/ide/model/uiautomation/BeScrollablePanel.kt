// Stand-in for the rd UI model's scrollable panel: a content control and its scrollbar policy.
package com.jetbrains.ide.model.uiautomation

open class BeScrollablePanel(val content: BeControl, val scrollbarPolicy: BeScrollbarPolicy) : BeControl()
