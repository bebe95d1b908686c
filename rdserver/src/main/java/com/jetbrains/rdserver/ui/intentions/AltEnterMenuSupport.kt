package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import java.util.concurrent.atomic.AtomicInteger

internal val LOG: Logger = Logger.getInstance(AltEnterMenu::class.java)

/** Ids of the alt-enter menu items, unique over all menus. */
internal val idCounter = AtomicInteger()

/** Marks a UI interaction as the run of one intention. */
internal object IntentionActionFeelLuckyUiMarker {
  fun createToken(action: IntentionAction): Any = action
}

/** The preview for the frontend, or null where there is no text to show. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = text?.let { RdIntentionPreviewInfo(it) }
