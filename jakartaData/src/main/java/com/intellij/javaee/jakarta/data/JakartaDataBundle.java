/*
 * Looks up a message by key in the Jakarta Data bundle and fills its {0}-style placeholders with
 * params through MessageFormat.
 */
package com.intellij.javaee.jakarta.data;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the Jakarta Data support, from messages/JakartaDataBundle.properties.
 */
public final class JakartaDataBundle {
  private static final String BUNDLE = "messages.JakartaDataBundle";

  private JakartaDataBundle() {
  }

  public static String message(String key, Object... params) {
    // ResourceBundle.getString throws MissingResourceException for a key the bundle lacks.
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
