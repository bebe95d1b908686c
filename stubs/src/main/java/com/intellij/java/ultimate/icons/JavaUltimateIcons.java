// Stand-in for the IDE platform's Java EE icon set: named blank icons.
package com.intellij.java.ultimate.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaUltimateIcons {
  public static final class Javaee {
    public static final Icon JakartaEE = IconLoader.getIcon("javaee/jakartaEE.svg", JavaUltimateIcons.class);

    public static final class Gutter {
      public static final Icon PersistenceEntity = IconLoader.getIcon("javaee/gutter/persistenceEntity.svg", JavaUltimateIcons.class);
    }
  }
}
