// Stand-in for the protocol's quick documentation models: the editor id, the session request, the element info and the session with its link call.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

data class TextControlId(val id: String)

data class SessionRequest(val editorId: TextControlId, val offset: Int)

/** The documentation of one element: its HTML, and where the element lives. */
data class QuickDocElementInfo(val descriptionHtml: String, val locationText: String?, val locationIcon: IconModel? = null)

/** A quick documentation session: the first element's info, and the call that follows a link to another element's info. */
class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink: RdCall<String, QuickDocElementInfo?> = RdCall()
}

/** The quick documentation host model: the call that starts a session at an editor offset. */
class QuickDocHostModel {
  val startQuickDocSession: RdCall<SessionRequest, QuickDocSession?> = RdCall()
}

val ProtocolModel.quickDocHostModel: QuickDocHostModel get() = getOrCreateExtension { QuickDocHostModel() }
