package example

import com.intellij.codeWithMe.ClientId
import com.intellij.model.Pointer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import java.awt.Color
import javax.swing.Icon

// The IDE's side of quick documentation: targets (named, in a location) whose documentation comes later, and the link handler between them.

internal class ExampleDocTarget(val name: String, private val location: String?) : DocumentationTarget, TargetPresentation {
  override fun createPointer(): Pointer<out DocumentationTarget> = object : Pointer<ExampleDocTarget> { override fun dereference() = this@ExampleDocTarget }
  override fun computePresentation(): TargetPresentation = this
  /**
   * The text is computed only when the result is awaited. Foo gives "<b>Foo</b> (3 letters)" plus
   * the client current at that moment.
   */
  override fun computeDocumentation(): DocumentationResult = DocumentationResult.asyncDocumentation {
    DocumentationResult.documentation("<b>$name</b> (${name.length} letters), computed for ${ClientId.current.value}")
  }
  override fun getBackgroundColor(): Color? = null
  override fun getIcon(): Icon? = null
  override fun getPresentableText(): String = name
  override fun getPresentableTextAttributes(): TextAttributes? = null
  override fun getContainerText(): String? = null
  override fun getContainerTextAttributes(): TextAttributes? = null
  /**
   * null when no location was given.
   */
  override fun getLocationText(): String? = location
  override fun getLocationIcon(): Icon? = null
}

/** Resolves links `psi_element://NAME` among the given targets. */
internal fun linkTargets(targets: List<ExampleDocTarget>) {
  // Each call adds another handler, and earlier ones stay. A URL resolves only on an exact match
  // with a target's name, and anything else yields null.
  DocumentationLinkHandler.handlers += object : DocumentationLinkHandler {
    override fun resolveLink(target: DocumentationTarget, url: String): LinkResolveResult? =
      targets.firstOrNull { "psi_element://${it.name}" == url }?.let { LinkResolveResult.resolvedTarget(it) }
  }
}
