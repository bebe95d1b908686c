// Stand-in for the rd UI model's ways of showing a validation result.
package com.jetbrains.ide.model.uiautomation

enum class ValidationStyle { Border, InnerBorder }
