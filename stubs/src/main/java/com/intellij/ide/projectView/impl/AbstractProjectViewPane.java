// Stand-in for the IDE platform's project view pane: a tree of a project with its id, title and options, its selection, and the steps the IDE calls.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractProjectViewPane implements Disposable {
  /** A pane that selects asynchronously and tells when it is done. */
  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }

  protected final Project myProject;
  protected JTree myTree;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();
  public int getWeight() { return 0; }
  public abstract String getTitle();
  public abstract Icon getIcon();
  public abstract JComponent createComponent();
  public abstract SelectInTarget createSelectInTarget();
  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);
  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public boolean supportsManualOrder() { return false; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return true; }
  public boolean supportsFlattenModules() { return true; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return true; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return true; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  /**
   * The body is empty in this stub, so no drag and drop is installed on the tree; the platform's
   * pane sets up drag and drop support for its tree here.
   */
  protected void enableDnD() {}

  public JTree getTree() { return myTree; }

  /** The user objects of the selected nodes. */
  public List<Object> getSelectedUserObjects() {
    List<Object> result = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object node = path.getLastPathComponent();
      result.add(node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node);
    }
    return result;
  }

  /** The selected user objects of the class given. */
  public <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    List<T> result = new ArrayList<>();
    for (Object value : getSelectedUserObjects()) {
      if (nodeClass.isInstance(value)) result.add(nodeClass.cast(value));
    }
    return result;
  }

  /**
   * Nothing is put into the sink in this stub; the platform's pane provides data about its current
   * selection here, such as the selected elements, for actions to read.
   */
  public void uiDataSnapshot(DataSink sink) {}

  @Override
  public void dispose() {
    myTree = null;
  }
}
