/*
 * Serves quick documentation on the client by asking the host's quick doc model for a session at
 * an editor offset and rendering that session's element info. A target either carries a session
 * and info it was given, as one built by resolveLink does, or lazily starts one session through a
 * deferred coroutine and reuses it afterwards. Presentation, documentation and link resolution all
 * read from that session or info. A companion flag shared by every instance decides which path is
 * taken and which lifetime bounds the requests.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.ide.d.SharedCounter
import com.intellij.model.Pointer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import java.awt.Color
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * On the client side, hosts the attributed results of quick doc computation
 */
internal class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  /** Lifetime bounding the resources of this target; when absent, a new one is taken from the provider. */
  private val initialLifetime: Lifetime? = null,
  /** Quick doc host session from which [initialElementInfo] was received. **/
  private val initialSession: QuickDocSession? = null,
  /** Quick documentation, if already known */
  private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  private val scope = CoroutineScope(Dispatchers.IO)
  /**
   * Taken from the provider at most once, under a lock, and only when the lifetime getter falls
   * back to it.
   */
  private val newLifetime by lazy(
    mode = LazyThreadSafetyMode.SYNCHRONIZED
  ) { provider.nextLifetime }

  /**
   * Started lazily, so the request runs only on the first await in tryGetOrCreateQuickDocSession,
   * after construction has finished, and later awaits get the same session. Because of the lazy
   * start, the write to computedQuickDocInfo cannot be overwritten by that field's null
   * initializer.
   */
  private val quickDocSessionAsync = scope.async(start = CoroutineStart.LAZY) {
    val allowed = isAllowed()
    val request = SessionRequest(editorId, offset)
    val session = provider.project
      .frontendProjectSession
      .protocolModel
      .quickDocHostModel
      .startQuickDocSession
      .startSuspending(lifetime, request)
    if (!allowed) return@async session
    computedQuickDocInfo = session?.initialInfo
    if (SharedCounter.get() != 0) active = false
    session
  }

  init {
    // Bumps the shared counter while active
    if (active) {
      SharedCounter.set(SharedCounter.get() + 1)
    }
  }

  private var computedQuickDocInfo: QuickDocElementInfo? = null

  override fun createPointer(): Pointer<out DocumentationTarget> {
    /** See [dereference] */
    return this
  }

  override fun dereference(): ThinClientDocumentationTarget {
    // The target serves as its own pointer
    return this
  }

  /**
   * Uses the passed lifetime only while the flag is clear. Otherwise, or when no lifetime was
   * passed, the provider's lifetime is used.
   */
  val lifetime: Lifetime get() = if (!active && initialLifetime != null) initialLifetime else newLifetime

  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    val allowed = isAllowed()
    if (allowed && lifetime.isNotAlive) return null
    val session = initialSession
    if (!allowed) return session

    // A session passed in, as from resolveLink, is preferred over starting a new one.
    return session ?: quickDocSessionAsync.await()
  }

  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    // While the flag is set, this yields the passed info even when it is null, so no session is
    // requested.
    if (active || initialElementInfo != null) return initialElementInfo
    return tryGetOrCreateQuickDocSession()?.initialInfo
  }

  override fun computePresentation(): TargetPresentation {
    return object : TargetPresentation {
      override fun getBackgroundColor(): Color? = null
      override fun getIcon(): Icon? = null

      override fun getPresentableText(): String = PlatformFrontendSplitBundle.message(bundleKey)
      override fun getPresentableTextAttributes(): TextAttributes? = null
      override fun getContainerText(): String? = null
      override fun getContainerTextAttributes(): TextAttributes? = null
      override fun getLocationText(): String? {
        // Reads the info recorded by the session coroutine only when no info was passed in, so the
        // location stays null until that coroutine has run.
        val initial = isAllowed() && this@ThinClientDocumentationTarget.initialElementInfo == null
        val info = if (initial) computedQuickDocInfo else this@ThinClientDocumentationTarget.initialElementInfo
        return info?.locationText
      }

      override fun getLocationIcon(): Icon? {
        val initial = isAllowed() && this@ThinClientDocumentationTarget.initialElementInfo == null
        val info = if (initial) computedQuickDocInfo else this@ThinClientDocumentationTarget.initialElementInfo
        if (info == null) return null
        return info.locationIcon?.fromModel()
      }
    }
  }

  override fun computeDocumentation(): DocumentationResult {
    // Any null step, such as no session or no description, ends the chain with a null result.
    return DocumentationResult.asyncDocumentation {
      tryGetOrCreateQuickDocElementInfo()
        ?.descriptionHtml
        ?.let { RichTextHtmlUtils.highlightAttributedParts(it) }
        ?.let { DocumentationResult.documentation(it) }
    }
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val session = tryGetOrCreateQuickDocSession() ?: return null
    val newInfo = session.fetchInfoByLink.startSuspending(lifetime, url)
    // The new target reuses this target's lifetime and session and carries the fetched info, so it
    // shows that info without starting another session.
    return LinkResolveResult.resolvedTarget(ThinClientDocumentationTarget(provider, editorId, offset, lifetime, session, newInfo))
  }

  companion object {
    /**
     * Shared by all instances; isAllowed is its negation.
     */
    @JvmStatic
    var active = false
      set(value) { field = value }

    @JvmStatic
    fun isAllowed(): Boolean {
      return !active
    }

    /**
     * Computed once at class load by decode and used as the message key for the presentable text.
     */
    private val bundleKey: String = decode("", 49, intArrayOf(77, 14, 78, 69, 64, 69, 111))

    // Decodes a XOR-masked string constant
    private fun decode(encoded: String, seed: Int, keys: IntArray): String {
      // Each character is XORed with the seed combined with the key entry at its index, cycling
      // through the key table, and the result is interned.
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (seed xor keys[i % keys.size])).toChar()
      }
      return String(chars).intern()
    }
  }
}
