package com.intellij.ide.collab.settings;

import com.intellij.ide.collab.settings.model.SettingsModel;
import java.awt.BorderLayout;
import javax.swing.JPanel;

/** A settings page over a settings model: a title, and the content panel that the page makes from its key parts. */
abstract class BaseSettingsPanel<T extends SettingsModel> extends JPanel {
  protected final T settings;
  protected final String title;
  protected final long key;

  BaseSettingsPanel(T settings, String title, long key) {
    super(new BorderLayout());
    this.settings = settings;
    this.title = title;
    this.key = key;
  }

  abstract JPanel createContentPanel(char keyHigh, int keyMiddle, int keyLow);
}
