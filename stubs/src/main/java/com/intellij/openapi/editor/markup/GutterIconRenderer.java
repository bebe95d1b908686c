// Stand-in for the IDE platform's GutterIconRenderer: where a gutter icon sits.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }
}
