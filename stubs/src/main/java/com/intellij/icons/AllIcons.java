// Stand-in for the IDE platform's icon set: named blank icons.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Only these few icons exist in this stub, while the platform's AllIcons holds many more groups
 * and icons.
 */
public final class AllIcons {
  public static final class Toolwindows {
    public static final Icon ToolWindowProject = IconLoader.getIcon("toolwindows/toolWindowProject.svg", AllIcons.class);
  }
  public static final class General {
    public static final Icon BalloonError = IconLoader.getIcon("general/balloonError.svg", AllIcons.class);
    public static final Icon ContextHelp = IconLoader.getIcon("general/contextHelp.svg", AllIcons.class);
    public static final Icon NotificationWarning = IconLoader.getIcon("general/notificationWarning.svg", AllIcons.class);
    public static final Icon SuccessLogin = IconLoader.getIcon("general/successLogin.svg", AllIcons.class);
    public static final Icon Information = IconLoader.getIcon("general/information.svg", AllIcons.class);
    public static final Icon InspectionsOK = IconLoader.getIcon("general/inspectionsOK.svg", AllIcons.class);
  }
  public static final class Javaee {
    public static final Icon PersistenceEntity = IconLoader.getIcon("javaee/persistenceEntity.svg", AllIcons.class);
  }
}
