/*
 * Static helpers for recognising Jakarta Data repositories and their query methods. They cover
 * library-presence checks, repository lookup through JAM, and resolution of entity and id types
 * from type arguments and return types. isQueryMethod reuses the prefix pattern from
 * JakartaDataParserContext, and getRepositoryMethods filters a class's methods with it. The
 * query-annotation entity provider calls substituteRepositoryTypes and
 * getEntityClassByMethodReturnType to find the entity behind a query.
 */
package com.intellij.javaee.jakarta.data.repository;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.JamService;
import com.intellij.java.library.JavaLibraryUtil;
import com.intellij.javaee.jakarta.data.repository.jam.JakartaDataRepository;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public final class JakartaDataRepositoryUtil {

  public static boolean hasJakartaDataRepository(Project project) {
    return JavaLibraryUtil.hasLibraryClass(project, "jakarta.data.repository.DataRepository");
  }

  public static boolean hasJakartaDataRepository(Module module) {
    return JavaLibraryUtil.hasLibraryClass(module, "jakarta.data.repository.DataRepository");
  }

  /**
   * Finds classes annotated with jakarta.data.repository.Repository in the module's runtime scope,
   * with tests included because of the true flag.
   */
  public static List<JakartaDataRepository> getJakartaDataRepositories(@NotNull Module module) {
    return JamService.getJamService(module.getProject()).getJamClassElements(
      JakartaDataRepository.META, "jakarta.data.repository.Repository", GlobalSearchScope.moduleRuntimeScope(module, true));
  }


  public static boolean isQueryMethod(@NotNull PsiMethod psiMethod) {
    // The pattern is anchored, so only names that begin with an optional find or delete prefix
    // followed by By pass, e.g. findByName but not countByName. Default interface methods are
    // excluded because they already have a body.
    return JakartaDataParserContext.create().prefixTemplates()[0].matcher(psiMethod.getName()).find() && !isDefaultMethod(psiMethod);
  }

  public static boolean isDefaultMethod(@NotNull PsiMethod psiMethod) {
    return psiMethod.getModifierList().hasModifierProperty(PsiModifier.DEFAULT);
  }

  public static boolean isRepository(@Nullable PsiClass psiClass) {
    // A class counts as a repository if it inherits DataRepository directly or indirectly, or if
    // JAM has a repository element for it.
    return psiClass != null &&
           (InheritanceUtil.isInheritor(psiClass, "jakarta.data.repository.DataRepository") ||
            getJakartaDataRepository(psiClass) != null);
  }

  @Nullable
  public static JakartaDataRepository getJakartaDataRepository(@NotNull PsiClass psiClass) {
    return JamService.getJamService(psiClass.getProject()).getJamElement(psiClass, JakartaDataRepository.META);
  }

  @Nullable
  public static Pair<PsiClass,? extends PsiType> substituteRepositoryTypes(@NotNull PsiClass repositoryClass) {
    Project project = repositoryClass.getProject();
    // Builds the class's own type so DataRepository's arguments can be substituted through its
    // supertypes; interface BookRepo extends DataRepository<Book, Long> gives the pair (Book,
    // Long).
    PsiType type = JavaPsiFacade.getInstance(project).getElementFactory().createType(repositoryClass);
    PsiType entity = PsiUtil.substituteTypeParameter(type, "jakarta.data.repository.DataRepository", 0, false);
    if (entity instanceof PsiClassType) {
      PsiType idClass = PsiUtil.substituteTypeParameter(type, "jakarta.data.repository.DataRepository", 1, false);
      PsiClass entityClass = ((PsiClassType)entity).resolve();
      // A pair is returned only when the entity resolves to a class and the id argument is
      // present.
      return entityClass != null && idClass != null ? Pair.create(entityClass, idClass) : null;
    }
    return null;
  }

  public static boolean hasQueryAnnotation(@NotNull PsiMethod psiMethod) {
    // Flags of 0 mean the annotation must be declared on this method itself, not inherited from an
    // overridden one.
    return AnnotationUtil.isAnnotated(psiMethod, "jakarta.data.repository.Query", 0);
  }

  @NotNull
  public static @Unmodifiable List<PsiMethod> getRepositoryMethods(@NotNull PsiClass psiClass) {
    // getMethods returns only the methods declared in this class, not inherited ones.
    return ContainerUtil.filter(psiClass.getMethods(), psiMethod -> JakartaDataRepositoryUtil.isQueryMethod(psiMethod));
  }

  public static Set<String> getProperties(@NotNull PsiClass domainClass) {
    String qualifiedName = domainClass.getQualifiedName();
    // Any name starting with java.lang, including subpackages such as java.lang.reflect, yields an
    // empty set.
    if (qualifiedName == null || qualifiedName.startsWith("java.lang")) {
      return Collections.emptySet();
    }
    Set<String> properties = new HashSet<>();
    // getAllFields includes inherited fields, and a name declared in both a subclass and a
    // superclass is stored once because the result is a set.
    for (PsiField field : domainClass.getAllFields()) {
      properties.add(field.getName());
    }
    return properties;
  }

  @Nullable
  public static PsiClass getEntityClassByMethodReturnType(@Nullable PsiType returnType) {
    if (returnType == null) {
      return null;
    }

    // Container types are tried first, so List<Book>, Stream<Book> or Optional<Book> each give
    // Book.
    PsiClass entities = substituteFirstParameter(returnType, "java.util.Collection", "java.util.stream.Stream", "java.util.Optional");
    if (entities != null) {
      return entities;
    }

    // Book[] gives Book, while a primitive array such as int[] ends in null.
    if (returnType instanceof PsiArrayType) {
      PsiType componentType = ((PsiArrayType)returnType).getComponentType();
      if (componentType instanceof PsiClassType) {
        return ((PsiClassType)componentType).resolve();
      }
    }

    // A plain class return type such as Book is itself the entity; primitive and void return types
    // give null.
    if (returnType instanceof PsiClassType) {
      return ((PsiClassType)returnType).resolve();
    }
    return null;
  }

  /**
   * Returns the resolved first type argument of the first listed supertype whose argument is a
   * class type, or null. If that argument fails to resolve, null is returned without trying the
   * remaining names.
   */
  public static PsiClass substituteFirstParameter(@Nullable PsiType type, String... classes) {
    for (String clazz : classes) {
      PsiType first = PsiUtil.substituteTypeParameter(type, clazz, 0, false);
      if (first instanceof PsiClassType) {
        return ((PsiClassType)first).resolve();
      }
    }
    return null;
  }
}
