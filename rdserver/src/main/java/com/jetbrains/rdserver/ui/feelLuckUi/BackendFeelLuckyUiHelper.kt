package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap

/** Per client: whether the backend may show a Swing component popup as it is (while [allowComponentPopup] runs) rather than as a model. */
class BackendFeelLuckyUiHelper private constructor(val session: ClientAppSession) {
  @Volatile var isComponentPopupAllowed: Boolean = false
    private set

  fun <T> allowComponentPopup(create: () -> T): T {
    val before = isComponentPopupAllowed
    isComponentPopupAllowed = true
    try {
      return create()
    }
    finally {
      isComponentPopupAllowed = before
    }
  }

  /** The marker of the UI interaction running now (while [executeWithUiInteractionMarker] runs), or null. */
  @Volatile var uiInteractionMarker: Any? = null
    private set

  fun <T> executeWithUiInteractionMarker(marker: Any, action: () -> T): T {
    val before = uiInteractionMarker
    uiInteractionMarker = marker
    try {
      return action()
    }
    finally {
      uiInteractionMarker = before
    }
  }

  companion object {
    private val helpers = ConcurrentHashMap<ClientAppSession, BackendFeelLuckyUiHelper>()

    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = helpers.computeIfAbsent(session) { BackendFeelLuckyUiHelper(it) }
  }
}
