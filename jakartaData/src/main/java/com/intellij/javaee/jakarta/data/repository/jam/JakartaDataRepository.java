/*
 * Wraps a class that carries the Repository annotation and hands back the class itself; classes
 * without the annotation get no wrapper, since the META factory returns null for them.
 */
package com.intellij.javaee.jakarta.data.repository.jam;

import com.intellij.jam.reflect.JamMemberMeta;
import com.intellij.psi.PsiClass;

/**
 * A class annotated with jakarta.data.repository.Repository.
 */
public final class JakartaDataRepository {
  public static final String ANNOTATION = "jakarta.data.repository.Repository";

  public static final JamMemberMeta<PsiClass, JakartaDataRepository> META =
    new JamMemberMeta<>(psiClass -> psiClass.hasAnnotation(ANNOTATION) ? new JakartaDataRepository(psiClass) : null);

  private final PsiClass psiClass;

  private JakartaDataRepository(PsiClass psiClass) {
    this.psiClass = psiClass;
  }

  public PsiClass getPsiElement() {
    return psiClass;
  }
}
