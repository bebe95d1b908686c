// Stand-in for the IDE platform's active component: a component that gives the Swing component to show.
package com.intellij.ui;

import javax.swing.JComponent;

public interface ActiveComponent {
  JComponent getComponent();
}
