// Stand-in for the IDE platform's IconLoader: gives a blank 16x16 icon that remembers its path (its toString).
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
  private IconLoader() {}

  public static Icon getIcon(String path, Class<?> aClass) {
    return new Icon() {
      @Override public void paintIcon(Component c, Graphics g, int x, int y) {}
      @Override public int getIconWidth() { return 16; }
      @Override public int getIconHeight() { return 16; }
      @Override public String toString() { return path; }
    };
  }
}
