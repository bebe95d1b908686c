/*
 * Wraps a repository method that carries the OrderBy annotation and resolves its value as an
 * attribute path of the method's entity. getEntityClass takes the entity from the repository's
 * type arguments or, failing that, from the return type, and resolveAttribute walks the dotted
 * path through the QL entity model one segment at a time; the By parameter wrapper reuses both.
 */
package com.intellij.javaee.jakarta.data.repository.jam;

import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamMemberMeta;
import com.intellij.javaee.jakarta.data.jdql.injector.JakartaDataQueryAnnotationExternalContextEntityProvider;
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil;
import com.intellij.jpa.ql.frameworks.domain.FrameworksDataDomainClassQLEntity;
import com.intellij.jpa.ql.model.QlAttribute;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.Nullable;

/**
 * A method annotated with jakarta.data.repository.OrderBy; its value names an attribute of the method's entity.
 */
public final class JakartaDataOrderBy {
  public static final String ANNOTATION = "jakarta.data.repository.OrderBy";

  /**
   * Methods without the annotation yield null, so only annotated methods get a wrapper.
   */
  public static final JamMemberMeta<PsiMethod, JakartaDataOrderBy> META =
    new JamMemberMeta<>(method -> method.hasAnnotation(ANNOTATION) ? new JakartaDataOrderBy(method) : null);

  private final PsiMethod method;

  private JakartaDataOrderBy(PsiMethod method) {
    this.method = method;
  }

  public JamStringAttributeElement<QlAttribute> getValueAttr() {
    PsiAnnotation annotation = method.getAnnotation(ANNOTATION);
    // With no annotation the attribute value is null; the entity is found again each time the
    // resolver runs.
    return new JamStringAttributeElement<>(annotation == null ? null : annotation.findAttributeValue("value"),
                                           value -> resolveAttribute(getEntityClass(method), value));
  }

  /**
   * The repository's entity type argument, else the entity of the method's return type.
   */
  static @Nullable PsiClass getEntityClass(@Nullable PsiMethod method) {
    if (method == null) {
      return null;
    }
    PsiClass repository = method.getContainingClass();
    // A method with no containing class, or a null result here, falls through to the return type;
    // for Books extends DataRepository<Book, Long> the pair's first is Book.
    Pair<PsiClass, ? extends PsiType> types = repository == null ? null : JakartaDataRepositoryUtil.substituteRepositoryTypes(repository);
    return types != null ? types.first : JakartaDataRepositoryUtil.getEntityClassByMethodReturnType(method.getReturnType());
  }

  /**
   * The attribute a dotted path such as "author.name" names, starting at the entity; null when a step is missing.
   */
  static @Nullable QlAttribute resolveAttribute(@Nullable PsiClass entity, @Nullable String path) {
    if (entity == null || path == null || path.isEmpty()) {
      return null;
    }
    QlAttribute attribute = null;
    PsiClass current = entity;
    // The limit -1 keeps empty segments, so "title." splits into "title" and "", and each segment
    // must match an attribute by its exact name.
    for (String segment : path.split("\\.", -1)) {
      FrameworksDataDomainClassQLEntity qlEntity = JakartaDataQueryAnnotationExternalContextEntityProvider.getQlEntity(current);
      if (qlEntity == null) {
        return null;
      }
      attribute = qlEntity.getAttributes().stream().filter(a -> a.getName().equals(segment)).findFirst().orElse(null);
      if (attribute == null) {
        return null;
      }
      PsiType type = attribute.getPsiType();
      // A class-typed attribute such as author moves the walk on to its class; a primitive such as
      // pages leaves current null.
      current = type instanceof PsiClassType ? ((PsiClassType)type).resolve() : null;
    }
    return attribute;
  }
}
