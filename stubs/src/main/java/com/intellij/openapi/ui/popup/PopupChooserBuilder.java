// Stand-in for the IDE platform's popup chooser builder over a list, table or tree: keeps every setting given and makes a popup of the chooser component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.Set;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent chooserComponent;
  protected final List<JBPopupListener> listeners = new ArrayList<>();
  protected final Map<KeyStroke, ActionListener> keyboardActions = new LinkedHashMap<>();
  protected final List<KeyStroke> additionalChooseKeystrokes = new ArrayList<>();
  protected T preselection;
  protected boolean shouldScroll;
  protected int adTextAlignment;
  protected boolean hintUpdateSupply;
  protected String title;
  protected Runnable itemChosenRunnable;
  protected JComponent southComponent;
  protected Processor<? super JBPopup> pinCallback;
  protected boolean requestFocus;
  protected boolean resizable;
  protected boolean movable;
  protected String dimensionServiceKey;
  protected boolean useDimensionServiceForXYLocation;
  protected ActiveComponent commandButton;
  protected boolean modalContext;
  protected Dimension minSize;
  protected boolean cancelKeyEnabled;
  protected Computable<Boolean> cancelCallback;
  protected boolean cancelOnClickOutside;
  protected Component settingButton;
  protected Function<Object, String> filteringNamer;
  protected Function<? super T, String> namerForFiltering;
  protected boolean filterAlwaysVisible;
  protected boolean autoSelectIfEmpty;
  protected JBSplitter contentSplitter;
  protected String adText;
  protected boolean closeOnEnter;
  protected Component[] focusOwners;
  protected JComponent eastComponent;
  protected float alpha;
  protected boolean mayBeParent;
  protected boolean autoselectOnMouseMove;
  protected boolean cancelOnWindowDeactivation;
  protected Consumer<? super T> itemChosenCallback;
  protected Consumer<? super Set<T>> itemsChosenCallback;
  protected int selectionMode;
  protected Consumer<? super T> itemSelectedCallback;
  protected Font font;
  protected ListCellRenderer<? super T> renderer;
  protected String accessibleName;
  protected int visibleRowCount;
  protected boolean cancelOnOtherWindowOpen;
  protected boolean autoPackHeightOnFiltering;

  public PopupChooserBuilder(JTable table) { chooserComponent = table; }
  public PopupChooserBuilder(JTree tree) { chooserComponent = tree; }
  public PopupChooserBuilder(JList<T> list) { chooserComponent = list; }

  public PopupChooserBuilder<T> setTitle(String title) {
    this.title = title;
    return this;
  }
  public PopupChooserBuilder<T> setItemChosenCallback(Runnable itemChosenRunnable) {
    this.itemChosenRunnable = itemChosenRunnable;
    return this;
  }
  public PopupChooserBuilder<T> setSouthComponent(JComponent southComponent) {
    this.southComponent = southComponent;
    return this;
  }
  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> pinCallback) {
    this.pinCallback = pinCallback;
    return this;
  }
  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
    this.requestFocus = requestFocus;
    return this;
  }
  public PopupChooserBuilder<T> setResizable(boolean resizable) {
    this.resizable = resizable;
    return this;
  }
  public PopupChooserBuilder<T> setMovable(boolean movable) {
    this.movable = movable;
    return this;
  }
  public PopupChooserBuilder<T> setDimensionServiceKey(String dimensionServiceKey) {
    this.dimensionServiceKey = dimensionServiceKey;
    return this;
  }
  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean useDimensionServiceForXYLocation) {
    this.useDimensionServiceForXYLocation = useDimensionServiceForXYLocation;
    return this;
  }
  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) {
    this.commandButton = commandButton;
    return this;
  }
  public PopupChooserBuilder<T> setModalContext(boolean modalContext) {
    this.modalContext = modalContext;
    return this;
  }
  public PopupChooserBuilder<T> setMinSize(Dimension minSize) {
    this.minSize = minSize;
    return this;
  }
  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean cancelKeyEnabled) {
    this.cancelKeyEnabled = cancelKeyEnabled;
    return this;
  }
  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> cancelCallback) {
    this.cancelCallback = cancelCallback;
    return this;
  }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) {
    this.cancelOnClickOutside = cancelOnClickOutside;
    return this;
  }
  public PopupChooserBuilder<T> setSettingButton(Component settingButton) {
    this.settingButton = settingButton;
    return this;
  }
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> filteringNamer) {
    this.filteringNamer = filteringNamer;
    return this;
  }
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namerForFiltering) {
    this.namerForFiltering = namerForFiltering;
    return this;
  }
  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean filterAlwaysVisible) {
    this.filterAlwaysVisible = filterAlwaysVisible;
    return this;
  }
  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelectIfEmpty) {
    this.autoSelectIfEmpty = autoSelectIfEmpty;
    return this;
  }
  public PopupChooserBuilder<T> setContentSplitter(JBSplitter contentSplitter) {
    this.contentSplitter = contentSplitter;
    return this;
  }
  public PopupChooserBuilder<T> setAdText(String adText) {
    this.adText = adText;
    return this;
  }
  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) {
    this.closeOnEnter = closeOnEnter;
    return this;
  }
  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) {
    this.focusOwners = focusOwners;
    return this;
  }
  public PopupChooserBuilder<T> setEastComponent(JComponent eastComponent) {
    this.eastComponent = eastComponent;
    return this;
  }
  public PopupChooserBuilder<T> setAlpha(float alpha) {
    this.alpha = alpha;
    return this;
  }
  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) {
    this.mayBeParent = mayBeParent;
    return this;
  }
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean autoselectOnMouseMove) {
    this.autoselectOnMouseMove = autoselectOnMouseMove;
    return this;
  }
  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancelOnWindowDeactivation) {
    this.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
    return this;
  }
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> itemChosenCallback) {
    this.itemChosenCallback = itemChosenCallback;
    return this;
  }
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> itemsChosenCallback) {
    this.itemsChosenCallback = itemsChosenCallback;
    return this;
  }
  public IPopupChooserBuilder<T> setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
    return this;
  }
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> itemSelectedCallback) {
    this.itemSelectedCallback = itemSelectedCallback;
    return this;
  }
  public IPopupChooserBuilder<T> setFont(Font font) {
    this.font = font;
    return this;
  }
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    this.renderer = renderer;
    return this;
  }
  public IPopupChooserBuilder<T> setAccessibleName(String accessibleName) {
    this.accessibleName = accessibleName;
    return this;
  }
  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) {
    this.visibleRowCount = visibleRowCount;
    return this;
  }
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnOtherWindowOpen) {
    this.cancelOnOtherWindowOpen = cancelOnOtherWindowOpen;
    return this;
  }
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering) {
    this.autoPackHeightOnFiltering = autoPackHeightOnFiltering;
    return this;
  }

  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    keyboardActions.put(keyStroke, actionListener);
    return this;
  }

  public PopupChooserBuilder<T> addListener(JBPopupListener listener) {
    listeners.add(listener);
    return this;
  }

  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) {
    additionalChooseKeystrokes.add(keyStroke);
    return this;
  }

  public PopupChooserBuilder<T> setAdText(String adText, int alignment) {
    this.adText = adText;
    this.adTextAlignment = alignment;
    return this;
  }

  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    this.preselection = preselection;
    this.shouldScroll = shouldScroll;
    return this;
  }

  public IPopupChooserBuilder<T> withHintUpdateSupply() {
    hintUpdateSupply = true;
    return this;
  }

  public GenericListComponentUpdater<T> getBackgroundUpdater() {
    return null;
  }

  public Function<? super T, String> getItemsNamer() { return namerForFiltering; }
  public int getVisibleRowCount() { return visibleRowCount; }
  public JComponent getChooserComponent() { return chooserComponent; }
  public JComponent getPreferableFocusComponent() { return chooserComponent; }
  public boolean isAutoselectOnMouseMove() { return autoselectOnMouseMove; }
  public boolean isAutoPackHeightOnFiltering() { return autoPackHeightOnFiltering; }

  public void addCenterComponentToContentPane(JPanel contentPane, JComponent component) {
    contentPane.add(component);
  }

  /**
   * Returns a popup that always reports itself not visible and never shows anything, and none of
   * the values stored by the setters are read. The platform's builder instead makes a real popup
   * around the chooser component, configured by those settings.
   */
  @Override
  public JBPopup createPopup() {
    return () -> false;
  }
}
