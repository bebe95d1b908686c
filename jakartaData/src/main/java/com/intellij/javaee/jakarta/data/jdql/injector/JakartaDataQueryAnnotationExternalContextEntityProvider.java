/*
 * Finds the query-language entity for text inside a jakarta.data.repository.Query annotation. It
 * first tries the entity class taken from the enclosing method's return type, then the first
 * DataRepository type argument of the enclosing class. getQlEntity wraps that class in an entity
 * object. The entity's attributes come from the persistence model when the class has an entity or
 * embeddable role, and from the default attributes otherwise.
 */
package com.intellij.javaee.jakarta.data.jdql.injector;

import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil;
import com.intellij.jpa.ql.frameworks.domain.FrameworksDataDomainClassQLAttribute;
import com.intellij.jpa.ql.frameworks.domain.FrameworksDataDomainClassQLEntity;
import com.intellij.jpa.ql.model.QlAttribute;
import com.intellij.jpa.ql.model.QlEntity;
import com.intellij.jpa.ql.model.QlExternalContextEntityProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.helpers.PersistentObjectModelHelper;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.roles.PersistenceClassRoleEnum;
import com.intellij.persistence.util.PersistenceCommonUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UastUtils;

public class JakartaDataQueryAnnotationExternalContextEntityProvider implements QlExternalContextEntityProvider {

  @Override
  public @Nullable QlEntity getEntity(UElement host) {
    UAnnotation annotation = UastUtils.getParentOfType(host, UAnnotation.class);
    // Matched by fully qualified name, so text in any other annotation yields no entity.
    if (annotation != null && "jakarta.data.repository.Query".equals(annotation.getQualifiedName())) {
      UMethod method = UastUtils.getParentOfType(host, UMethod.class);
      if (method != null) {
        // For example, a List<Book> return type gives Book.
        PsiClass entityClass = JakartaDataRepositoryUtil.getEntityClassByMethodReturnType(method.getReturnType());
        // If the return type resolves to a class but getQlEntity rejects it, for example String,
        // that null is returned and the repository class is not tried.
        if (entityClass != null) {
          return getQlEntity(entityClass);
        }
      }

      UClass clazz = UastUtils.getParentOfType(host, UClass.class);
      if (clazz != null) {
        // types.first is DataRepository's entity argument, e.g. Book for an interface extending
        // DataRepository<Book, Long>.
        Pair<PsiClass, ? extends PsiType> types = JakartaDataRepositoryUtil.substituteRepositoryTypes(clazz.getJavaPsi());
        if (types != null) {
          return getQlEntity(types.first);
        }
      }
    }
    return null;
  }

  public static @Nullable FrameworksDataDomainClassQLEntity getQlEntity(@Nullable PsiClass clazz) {
    if (clazz == null) {
      return null;
    }
    String qualifiedName = clazz.getQualifiedName();
    // Classes with no qualified name, and classes in java.lang such as String or Integer, are not
    // treated as entities.
    if (qualifiedName == null || StringUtil.getPackageName(qualifiedName).equals("java.lang")) {
      return null;
    }

    return new FrameworksDataDomainClassQLEntity(clazz) {
      @Override
      public List<QlAttribute> getAttributes() {
        // The persistence model is looked up again on every call; nothing is cached in the entity.
        PersistentObject entity = getPersistenceObject((PsiClass)getPsiElement());
        if (entity != null) {
          PersistentObjectModelHelper helper = entity.getObjectModelHelper();
          return helper.getAttributes().stream().map(attribute -> {
              String name = attribute.getName().getStringValue();
              PsiMember member = attribute.getPsiMember();
              // Attributes without a name value or without a backing member become null and are
              // dropped by the filter below.
              return name == null || member == null ? null : new FrameworksDataDomainClassQLAttribute(name, member);
            }).filter(Objects::nonNull).collect(Collectors.toList());
        }
        // Reached when the class has no entity or embeddable persistence role.
        return super.getAttributes();
      }
    };
  }

  /**
   * Returns the persistent object of the first entity or embeddable role, or null if the class has
   * neither; other role types are skipped.
   */
  public static PersistentObject getPersistenceObject(@NotNull PsiClass entityClass) {
    for (PersistenceClassRole role : PersistenceCommonUtil.getPersistenceRoles(entityClass)) {
      if (role.getType() == PersistenceClassRoleEnum.ENTITY || role.getType() == PersistenceClassRoleEnum.EMBEDDABLE) {
        return role.getPersistentObject();
      }
    }
    return null;
  }
}
