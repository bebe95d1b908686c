// Stand-in for the IDE platform's tool window decorator: the panel around a tool window's content.
package com.intellij.openapi.wm.impl

import javax.swing.JPanel

abstract class InternalDecorator : JPanel()
