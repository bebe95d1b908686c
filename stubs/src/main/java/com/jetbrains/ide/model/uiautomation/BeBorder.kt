// Stand-in for the rd UI model's borders: an empty one and a titled one with its indent and outer margin.
package com.jetbrains.ide.model.uiautomation

open class BeBorder

class BeEmptyBorder : BeBorder()

class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()
