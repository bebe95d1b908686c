// Stand-in for the IDE platform's popup chooser builder interface.
package com.intellij.openapi.ui.popup;

public interface IPopupChooserBuilder<T> {
  JBPopup createPopup();
}
