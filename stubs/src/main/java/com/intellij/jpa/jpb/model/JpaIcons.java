// Stand-in for the JPA model's icon set: named blank icons.
package com.intellij.jpa.jpb.model;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JpaIcons {
  public static final Icon AttributeId = IconLoader.getIcon("jpa/attributeId.svg", JpaIcons.class);
  public static final Icon AttributeBasic = IconLoader.getIcon("jpa/attributeBasic.svg", JpaIcons.class);
  public static final Icon Embedded = IconLoader.getIcon("jpa/embedded.svg", JpaIcons.class);

  public static final class Relations {
    public static final Icon ManyToOne = IconLoader.getIcon("jpa/relations/manyToOne.svg", JpaIcons.class);
    public static final Icon OneToMany = IconLoader.getIcon("jpa/relations/oneToMany.svg", JpaIcons.class);
    public static final Icon OneToOne = IconLoader.getIcon("jpa/relations/oneToOne.svg", JpaIcons.class);
    public static final Icon ManyToMany = IconLoader.getIcon("jpa/relations/manyToMany.svg", JpaIcons.class);
  }
}
