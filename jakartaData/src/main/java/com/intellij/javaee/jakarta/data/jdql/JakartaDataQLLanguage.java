/*
 * Defines a query language that passes the HQL dialect and the id "JakartaDataQL" to the JPQL
 * language base class, and pairs it with its own query file type and display name.
 */
package com.intellij.javaee.jakarta.data.jdql;

import com.intellij.java.ultimate.icons.JavaUltimateIcons;
import com.intellij.javaee.jakarta.data.JakartaDataBundle;
import com.intellij.jpa.ql.JpqlLanguage;
import com.intellij.jpa.ql.QlFileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public final class JakartaDataQLLanguage extends JpqlLanguage {

  public static final JakartaDataQLLanguage INSTANCE = new JakartaDataQLLanguage();

  /**
   * Built from INSTANCE, so it must stay declared after it: static fields initialize in textual
   * order, and INSTANCE would still be null here otherwise.
   */
  @NotNull
  public static final QlFileType FILE_TYPE = new QlFileType(INSTANCE, JavaUltimateIcons.Javaee.JakartaEE);

  /**
   * Private, so INSTANCE is the only object of this language.
   */
  private JakartaDataQLLanguage() {
    super(HQL, "JakartaDataQL");
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return JakartaDataBundle.message("jakarta.data.ql");
  }

  @Override
  @NotNull
  public LanguageFileType getAssociatedFileType() {
    return FILE_TYPE;
  }
}
