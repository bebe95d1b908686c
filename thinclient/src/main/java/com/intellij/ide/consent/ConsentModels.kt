package com.intellij.ide.consent

import com.intellij.ide.gdpr.Consent
import com.intellij.ui.components.JBBox
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.BoxLayout
import javax.swing.JEditorPane

/** The pages of the consent flow. */
enum class ConsentPage {
  Main, Links, Thanks, Unsupported;

  companion object {
    @Volatile private var marker: String = ""

    /** Opaque predicate of the flow: a non-null marker, the branch the code lives on. */
    @JvmStatic fun flowMarker(): String = marker

    @JvmStatic fun setFlowMarker(value: String) { marker = value }
  }
}

/** Where the consent panel was opened from. */
enum class ConsentSource { Welcome, Settings, Notification }

/** The state of the flow: 0 while it runs. */
object FlowState {
  @JvmStatic fun getState(): Int = 0
}

/** The side that shows the consent panel. */
interface ConsentHost

/** Hears the consents that the panel stores. */
interface ConsentListener {
  fun consentsChanged(store: ConsentStore)
}

/** Hears each switch to another page. */
fun interface PageObserver {
  fun pageShown(page: ConsentPage)
}

/** A choice the user made about one consent. */
class ConsentChoice(val consent: Consent, val accepted: Boolean)

/** The consent choices made so far. */
class ConsentStore(val choices: List<ConsentChoice> = emptyList())

/** A consent shown on the panel: its name and text; the key selects the caller's variant. */
class ConsentWrapper(val consent: Consent, val key: Long) : JPanel(BorderLayout()) {
  init {
    add(JLabel(consent.name), BorderLayout.NORTH)
    add(JLabel(consent.text), BorderLayout.CENTER)
  }
}

/** A box that keeps a fixed gap between its children. */
class SpacerBox(val gap: Int) : JBBox(BoxLayout.X_AXIS)

/** The button of a product on the panel. */
class IconButton(val owner: JComponent) : JButton()

/** Shows the card of each page that is switched to. */
class PageSwitcher(val owner: JComponent, private val layout: CardLayout, private val cards: JPanel) : PageObserver {
  override fun pageShown(page: ConsentPage) = layout.show(cards, page.name)
}

/** Shows the unsupported-case page with its way back. */
class UnsupportedNode(val owner: JComponent, private val backLink: JComponent) : PageObserver {
  override fun pageShown(page: ConsentPage) { backLink.isVisible = page == ConsentPage.Unsupported }
}

/** Updates a box of the panel when the consents change. */
class BoxUpdater(val owner: JComponent, private val box: JComponent) : ConsentListener {
  override fun consentsChanged(store: ConsentStore) { box.revalidate(); box.repaint() }
}

/** Repaints the panel when the consents change. */
class StoreListener(val owner: JComponent) : ConsentListener {
  override fun consentsChanged(store: ConsentStore) { owner.revalidate(); owner.repaint() }
}

/** Goes back to the main page. */
class ReturnHandler(val owner: JComponent) : PageObserver {
  override fun pageShown(page: ConsentPage) { if (page == ConsentPage.Main) owner.requestFocusInWindow() }
}

/** Follows the panel's parent: relayouts it when a page is shown. */
class ParentHandler(val owner: JComponent) : PageObserver {
  override fun pageShown(page: ConsentPage) { owner.parent?.revalidate() }
}

/** Clears the error shown when a link in it is followed. */
class LinkListener(val owner: JComponent, private val errorLabel: JEditorPane) : HyperlinkListener {
  override fun hyperlinkUpdate(e: HyperlinkEvent) { if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) errorLabel.text = "" }
}

/** Submits the e-mail given; an empty one shows the error. */
class SubmitHandler(val owner: JComponent, private val errorLabel: JEditorPane, private val email: JTextField, private val submit: JButton) : PageObserver {
  override fun pageShown(page: ConsentPage) {
    submit.isEnabled = email.text.isNotBlank()
    errorLabel.isVisible = email.text.isBlank()
  }
}

/** Enables input while the e-mail field is shown. */
class InputWatcher(val owner: JComponent, private val email: JTextField) : PageObserver {
  override fun pageShown(page: ConsentPage) { email.isEnabled = page == ConsentPage.Main }
}

/** Clears the field's error state on each key typed. */
class FieldKeyListener(val owner: JComponent, private val email: JTextField) : KeyAdapter() {
  override fun keyTyped(e: KeyEvent) { email.putClientProperty("JComponent.outline", null) }
}

/** Clears the field's error state on each change of its text. */
class DocumentWatcher(val owner: JComponent, private val email: JTextField) : DocumentListener {
  private fun changed() = email.putClientProperty("JComponent.outline", null)
  override fun insertUpdate(e: DocumentEvent) = changed()
  override fun removeUpdate(e: DocumentEvent) = changed()
  override fun changedUpdate(e: DocumentEvent) = changed()
}
