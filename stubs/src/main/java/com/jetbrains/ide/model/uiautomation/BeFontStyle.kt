// Stand-in for the rd UI model's font styles.
package com.jetbrains.ide.model.uiautomation

enum class BeFontStyle { MONOSPACE }
