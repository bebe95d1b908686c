package com.intellij.ide.notification.D;

import java.awt.BorderLayout;
import javax.swing.JPanel;

/** The settings page base of the options panel (CollabSettingsPanel): it keeps the model; the content comes from createContentPanel and its key parts. */
abstract class BaseSettingsPanel<T> extends JPanel {
  protected final T model;

  BaseSettingsPanel(T model, String title, long key) {
    super(new BorderLayout());
    this.model = model;
  }

  abstract JPanel createContentPanel(char keyHigh, int keyMid, int keyLow);
}
