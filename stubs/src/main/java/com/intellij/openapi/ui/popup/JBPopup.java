// Stand-in for the IDE platform's popup and its listener.
package com.intellij.openapi.ui.popup;

public interface JBPopup {
  boolean isVisible();
}
