package com.intellij.ide.notification

import com.intellij.ide.consent.ConsentHost
import javax.swing.JPanel

/** The panel of links under the consent page, for its host; the key selects the caller's variant. */
class ConsentLinksPanel(val host: ConsentHost, val key: Long) : JPanel()
