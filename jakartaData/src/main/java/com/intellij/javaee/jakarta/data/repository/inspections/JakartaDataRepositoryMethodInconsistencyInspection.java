/*
 * Checks repository methods that take their meaning from their names. Each such name is parsed
 * against the entity class, and parts that are inconsistent or do not resolve are reported, along
 * with OrderBy annotation values that do not name an attribute. Methods carrying any of the listed
 * query or lifecycle annotations are skipped entirely. All problems go into the holder that the
 * base class returns.
 */
package com.intellij.javaee.jakarta.data.repository.inspections;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.jakarta.data.repository.JakartaDataParserContext;
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil;
import com.intellij.javaee.jakarta.data.repository.jam.JakartaDataOrderBy;
import com.intellij.javaee.utils.persistence.data.inspections.PartTreeInconsistencyUtils;
import com.intellij.javaee.utils.persistence.data.parser.PartTree;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UMethod;

public final class JakartaDataRepositoryMethodInconsistencyInspection extends JakartaDataRepositoryInspection {

    /**
     * A method carrying any one of these annotations is exempt from both the name check and the
     * OrderBy check.
     */
    private static final List<String> ANNOTATIONS = Arrays.asList(
        "jakarta.data.repository.Query",
        "jakarta.data.repository.Find",
        "jakarta.data.repository.Save",
        "jakarta.data.repository.Insert",
        "jakarta.data.repository.Delete",
        "jakarta.data.repository.Update"
    );

    @Override
    protected void checkRepositoryMethod(@NotNull ProblemsHolder holder,
                                         UClass repositoryClass,
                                         @NotNull UMethod psiMethod,
                                         @NotNull Module module,
                                         @Nullable Pair<PsiClass, ? extends PsiType> typePair) {
        // With flags 0, AnnotationUtil considers only annotations placed directly on the method,
        // not inherited, external or inferred ones.
        if (!AnnotationUtil.isAnnotated(psiMethod.getJavaPsi(), ANNOTATIONS, 0)) {
            checkMethodName(holder, psiMethod, typePair);
            checkOrderByAnnotation(holder, psiMethod);
        }
    }

    private static void checkOrderByAnnotation(@NotNull ProblemsHolder holder, @NotNull UMethod psiMethod) {
        // getJamElement returns null when the method has no OrderBy annotation, and then nothing
        // is checked.
        JakartaDataOrderBy orderBy = JakartaDataOrderBy.META.getJamElement(psiMethod.getJavaPsi());
        if (orderBy != null) {
            checkQlAttributeResolve(holder, orderBy.getValueAttr());
        }
    }

    private static void checkMethodName(@NotNull ProblemsHolder holder,
                                        @NotNull UMethod uMethod,
                                        @Nullable Pair<PsiClass, ? extends PsiType> typePair) {
        PsiMethod psiMethod = uMethod.getJavaPsi();
        // Only methods that JakartaDataRepositoryUtil treats as query methods have their names
        // parsed.
        if (JakartaDataRepositoryUtil.isQueryMethod(psiMethod)) {

            String methodName = uMethod.getName();

            // The entity from the repository's type pair takes precedence. When that pair is null,
            // the entity is taken from the method's return type, and if none is found the method
            // is skipped.
            PsiClass domainClass = typePair != null ? typePair.getFirst() : JakartaDataRepositoryUtil.getEntityClassByMethodReturnType(uMethod.getReturnType());
            if (domainClass == null) {
                return;
            }

            // The name is split into parts that are resolved against the domain class's attributes
            // using the Jakarta Data parser rules.
            PartTree partTree = new PartTree(methodName, domainClass, JakartaDataParserContext.create());
            // Both utilities report into the same holder, so problems from the parts and from the
            // order-by clause appear together.
            PartTreeInconsistencyUtils.checkParts(holder, uMethod, partTree);
            PartTreeInconsistencyUtils.checkOrderBy(holder, uMethod, partTree);
        }
    }
}
