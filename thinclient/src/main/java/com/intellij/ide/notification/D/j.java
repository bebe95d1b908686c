package com.intellij.ide.notification.D;

import java.awt.BorderLayout;
import javax.swing.JPanel;

/** The settings page base of the options panel (l): it keeps the model; the content comes from D and its key parts. */
abstract class j<T> extends JPanel {
  protected final T model;

  j(T model, String title, long key) {
    super(new BorderLayout());
    this.model = model;
  }

  abstract JPanel D(char keyHigh, int keyMid, int keyLow);
}
