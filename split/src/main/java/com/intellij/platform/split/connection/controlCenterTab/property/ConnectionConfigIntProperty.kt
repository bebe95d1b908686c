/*
 * An integer config property whose value is kept as text, with a fixed suffix string.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.reactive.IProperty

class ConnectionConfigIntProperty(name: String, value: IProperty<String>, val suffix: String) : ConnectionConfigProperty<Int>(name, value)
