// Stand-in for the rd UI DSL's link builders.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun String.link(lifetime: Lifetime, uri: String? = null, action: (() -> Unit)? = null): BeLink = BeLink(this, uri, action)

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeLink = BeLink(text, null, action)
