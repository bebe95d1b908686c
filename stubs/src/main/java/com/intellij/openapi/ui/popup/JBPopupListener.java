// Stand-in for the IDE platform's popup listener: hears a popup close.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
  void onClosed(boolean ok);
}
