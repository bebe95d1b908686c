// Stand-in for the IDE platform's LineMarkerInfo: a gutter icon on an element's range, with its tooltip and click handler.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.function.Function;
import java.util.function.Supplier;

public class LineMarkerInfo<T extends PsiElement> {
  private final T element;
  private final TextRange range;
  private final Icon icon;
  private final Function<? super T, String> tooltipProvider;
  private final GutterIconNavigationHandler<T> navigationHandler;
  private final GutterIconRenderer.Alignment alignment;
  private final Supplier<String> accessibleNameProvider;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navigationHandler, GutterIconRenderer.Alignment alignment,
                        Supplier<String> accessibleNameProvider) {
    this.element = element;
    this.range = range;
    this.icon = icon;
    this.tooltipProvider = tooltipProvider;
    this.navigationHandler = navigationHandler;
    this.alignment = alignment;
    this.accessibleNameProvider = accessibleNameProvider;
  }

  public T getElement() { return element; }
  public TextRange getRange() { return range; }
  public int getStartOffset() { return range.getStartOffset(); }
  public Icon getIcon() { return icon; }
  /**
   * Unlike the platform, this stub does not check that the element is still valid before calling
   * the provider.
   */
  public String getLineMarkerTooltip() { return tooltipProvider == null ? null : tooltipProvider.apply(element); }
  public GutterIconNavigationHandler<T> getNavigationHandler() { return navigationHandler; }
  public GutterIconRenderer.Alignment getAlignment() { return alignment; }
  public String getAccessibleName() { return accessibleNameProvider == null ? null : accessibleNameProvider.get(); }

  @Override
  public String toString() {
    return "'" + element.getText() + "' " + range + " icon=" + icon + " tooltip=" + getLineMarkerTooltip();
  }
}
