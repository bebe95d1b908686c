// Stand-in for the protocol's quick documentation models: the editor and document ids, the session request, the element info, the session with its link call and the hover tooltip.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

/** The id of a document on the protocol. */
data class RdDocumentId(val id: String)

/** An editor (text control) of a document. */
data class TextControlId(val id: String, val documentId: RdDocumentId = RdDocumentId(id.substringBefore('#')))

data class SessionRequest(val editorId: TextControlId, val offset: Int)

/** The documentation of one element: its HTML, and where the element lives. */
data class QuickDocElementInfo(val descriptionHtml: String, val locationText: String?, val locationIcon: IconModel? = null)

/** A quick documentation session: the first element's info, and the call that follows a link to another element's info. */
class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink: RdCall<String, QuickDocElementInfo?> = RdCall()
}

/** The tooltip shown when the mouse hovers over an element: its HTML. */
data class HoverTooltip(val html: String)

/** The quick documentation host model: the calls that start a session and compute a hover tooltip at an editor offset. */
class QuickDocHostModel {
  val startQuickDocSession: RdCall<SessionRequest, QuickDocSession?> = RdCall()
  val calcHoverTooltip: RdCall<SessionRequest, HoverTooltip?> = RdCall()
}

val ProtocolModel.quickDocHostModel: QuickDocHostModel get() = getOrCreateExtension { QuickDocHostModel() }
