/*
 * Checks that BackendBePopupChooserBuilder carries the title, ad text, resizable flag and
 * cancel-on-click-outside flag into the settings of the BackendBeAbstractPopup it creates. The
 * given JList should be kept as the popup's content. Item names should come from the filtering
 * namer, and the chosen callback should be reachable through the content provider.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.Consumer
import com.intellij.util.Function
import javax.swing.JList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendBePopupChooserBuilderTest {
  @Test
  fun `the builder's settings land in the popup settings and content, and the popup is the backend's`() {
    val list = JList(arrayOf("alpha", "beta", "gamma"))
    val chosen = mutableListOf<String>()
    val builder = BackendBePopupChooserBuilder(ClientAppSession(ClientId("guest-4")), list)
    builder.setTitle("Pick one").setResizable(true).setAdText("Enter to choose", 0)
    builder.setNamerForFiltering(Function { it.uppercase() }).setCancelOnClickOutside(false)
    builder.setItemChosenCallback(Consumer<String> { chosen += it })

    // The cast fails the test if createPopup returns any other popup type.
    val popup = builder.createPopup() as BackendBeAbstractPopup
    assertEquals(listOf("Pick one", "Enter to choose"), listOf(popup.settings.title, popup.settings.adText))
    assertTrue(popup.settings.resizable && !popup.settings.cancelOnClickOutside)
    assertSame(list, popup.settings.content)
    // Names come from the filtering namer, so "alpha" becomes "ALPHA".
    assertEquals(listOf("ALPHA", "BETA", "GAMMA"), popup.popupContentProvider.itemNames())
    // The stored callback's element type is not known statically, so it is cast back to
    // Consumer<String> before calling it with an item.
    @Suppress("UNCHECKED_CAST")
    (popup.popupContentProvider.itemChosenCallBack as Consumer<String>).consume("beta")
    assertEquals(listOf("beta"), chosen)
  }
}
