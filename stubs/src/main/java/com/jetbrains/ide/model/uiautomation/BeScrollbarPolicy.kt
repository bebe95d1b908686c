// Stand-in for the rd UI model's scrollbar policies.
package com.jetbrains.ide.model.uiautomation

enum class BeScrollbarPolicy { VERTICAL }
