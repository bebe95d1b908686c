/*
 * Wraps a method parameter that carries the By annotation and resolves the annotation's value, a
 * possibly dotted attribute path, against the entity of the method that declares the parameter,
 * using the same lookup as the OrderBy wrapper.
 */
package com.intellij.javaee.jakarta.data.repository.jam;

import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamMemberMeta;
import com.intellij.jpa.ql.model.QlAttribute;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiParameter;

/**
 * A parameter annotated with jakarta.data.repository.By; its value names an attribute of the method's entity.
 */
public final class JakartaDataByParameter {
  public static final String ANNOTATION = "jakarta.data.repository.By";

  /**
   * Parameters without the annotation get no element, because the factory returns null for them.
   */
  public static final JamMemberMeta<PsiParameter, JakartaDataByParameter> META =
    new JamMemberMeta<>(parameter -> parameter.hasAnnotation(ANNOTATION) ? new JakartaDataByParameter(parameter) : null);

  private final PsiParameter parameter;

  private JakartaDataByParameter(PsiParameter parameter) {
    this.parameter = parameter;
  }

  public JamStringAttributeElement<QlAttribute> getValueAttr() {
    PsiAnnotation annotation = parameter.getAnnotation(ANNOTATION);
    // With no annotation the attribute value is null; the entity is looked up again inside the
    // resolver each time it runs.
    return new JamStringAttributeElement<>(annotation == null ? null : annotation.findAttributeValue("value"),
                                           value -> JakartaDataOrderBy.resolveAttribute(JakartaDataOrderBy.getEntityClass(parameter.getDeclarationScope()), value));
  }
}
