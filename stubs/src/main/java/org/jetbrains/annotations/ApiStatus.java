// Stand-in for the JetBrains API status annotations: markers only.
package org.jetbrains.annotations;

import java.lang.annotation.*;

/**
 * Holds two markers only; the real class also has ScheduledForRemoval and others.
 */
public final class ApiStatus {
  private ApiStatus() {
  }

  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
  public @interface Internal {
  }

  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
  public @interface Experimental {
  }
}
