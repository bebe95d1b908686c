/*
 * Checks that repository query methods declare the parameters their names and By annotations
 * require. For a method without a query annotation whose name parses fully against the entity, the
 * required parameter types are derived and compared with the declared ones. On a mismatch, the
 * problem is reported at the method name with a quick fix that rewrites the parameter list. Each
 * parameter annotated with By must also name a resolvable attribute whose type accepts the
 * parameter's type. The comparison rules come from the shared PartTree utilities, narrowed by the
 * nested helper to plain Java wrappers and collections.
 */
package com.intellij.javaee.jakarta.data.repository.inspections;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.IntentionWrapper;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.javaee.jakarta.data.JakartaDataBundle;
import com.intellij.javaee.jakarta.data.repository.JakartaDataParserContext;
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil;
import com.intellij.javaee.jakarta.data.repository.jam.JakartaDataByParameter;
import com.intellij.javaee.utils.persistence.data.FrameworksDataBundle;
import com.intellij.javaee.utils.persistence.data.inspections.PartTreeInconsistencyUtils;
import com.intellij.javaee.utils.persistence.data.inspections.RequiredParameterType;
import com.intellij.javaee.utils.persistence.data.inspections.TypeWrapper;
import com.intellij.javaee.utils.persistence.data.parser.Part;
import com.intellij.javaee.utils.persistence.data.parser.PartTree;
import com.intellij.jpa.ql.model.QlAttribute;
import com.intellij.lang.jvm.actions.JvmElementActionFactories;
import com.intellij.lang.jvm.actions.MethodRequestsKt;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.CommonClassNames;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UElementKt;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;

public final class JakartaDataRepositoryMethodParametersInspection extends JakartaDataRepositoryInspection {

    /**
     * Stateless, so a single instance is shared across all checks.
     */
    private static final JakartaDataPartTreeParametersChecker HELPER = new JakartaDataPartTreeParametersChecker();
    /**
     * Parameters whose types inherit from one of these are kept in the quick fix's parameter list,
     * declared with the listed base type.
     */
    private static final String[] SPECIAL_PARAMS = new String[]{
        "jakarta.data.repository.Pageable",
        "jakarta.data.repository.Sort",
        "jakarta.data.page.PageRequest"
    };


    @Override
    protected void checkRepositoryMethod(@NotNull ProblemsHolder holder,
                                         UClass repositoryClass,
                                         @NotNull UMethod psiMethod,
                                         @NotNull Module module,
                                         @Nullable Pair<PsiClass, ? extends PsiType> typePair) {
        // Methods with a query annotation take their parameters from the query rather than the
        // name, so neither check applies to them.
        if (!JakartaDataRepositoryUtil.hasQueryAnnotation(psiMethod.getJavaPsi())) {
            checkParameterTypes(holder, repositoryClass, psiMethod, typePair);
            checkByAnnotation(holder, psiMethod);
        }
    }

    private static void checkParameterTypes(@NotNull ProblemsHolder holder,
                                            UClass repositoryClass,
                                            @NotNull UMethod uMethod,
                                            @Nullable Pair<PsiClass, ? extends PsiType> typePair) {
        PsiMethod psiMethod = uMethod.getJavaPsi();
        if (JakartaDataRepositoryUtil.isQueryMethod(psiMethod)) {

            String methodName = uMethod.getName();
            PsiClass domainClass = typePair != null ? typePair.getFirst() : JakartaDataRepositoryUtil.getEntityClassByMethodReturnType(uMethod.getReturnType());
            if (domainClass == null) {
                return;
            }
            PartTree partTree = new PartTree(methodName, domainClass, JakartaDataParserContext.create());
            // Parameters are compared only when every property path in the name resolved, so
            // required types are never derived from a partial parse.
            if (!PartTreeInconsistencyUtils.hasUnresolvedPropertyPaths(partTree)) {
                checkParameters(holder, partTree, uMethod, domainClass, repositoryClass);
            }
        }
    }

    private static void checkParameters(@NotNull ProblemsHolder holder,
                                        @NotNull PartTree partTree,
                                        @NotNull UMethod psiMethod,
                                        @NotNull PsiClass domainClass,
                                        UClass repositoryClass) {
        Iterable<Part> parts = partTree.getParts();
        // Both predicates always answer false, so no part is treated as taking a collection
        // argument.
        List<RequiredParameterType> expectedTypes = PartTreeInconsistencyUtils.getRequiredParameterTypes(parts, psiMethod.getJavaPsi().getProject(), part -> isCollectionType(part), part -> false);
        // HELPER decides which wrapper and collection types may stand in for a required type
        // during the comparison.
        if (!PartTreeInconsistencyUtils.areAssignableTypes(psiMethod.getJavaPsi(), expectedTypes, domainClass, repositoryClass, HELPER)) {

            // The problem is anchored on the method's name identifier. If the UAST anchor has no
            // source element, nothing is reported.
            PsiElement identifier = UElementKt.getSourcePsiElement(psiMethod.getUastAnchor());
            if (identifier != null) {
                // The expected types are rendered into the message text, using TypeWrapper.UNKNOWN
                // when a type is rendered.
                String asString = PartTreeInconsistencyUtils.getRequiredParametersTypesToString(expectedTypes, psiMethod.getJavaPsi(), TypeWrapper.UNKNOWN);
                holder.registerProblem(identifier, FrameworksDataBundle.message("required.parameters", asString), getQuickFixes(psiMethod.getJavaPsi(), parts));
            }
        }
    }


    private static void checkByAnnotation(@NotNull ProblemsHolder holder, @NotNull UMethod psiMethod) {
        for (UParameter parameter : psiMethod.getUastParameters()) {
            PsiElement psi = parameter.getJavaPsi();
            // Only Java parameters can carry a By JAM element, so other PSI kinds are skipped.
            if (psi instanceof PsiParameter) {
                PsiParameter psiParam = (PsiParameter) psi;
                JakartaDataByParameter byParameter = JakartaDataByParameter.META.getJamElement(psiParam);
                if (byParameter != null) {
                    JamStringAttributeElement<QlAttribute> attr = byParameter.getValueAttr();

                    QlAttribute attribute = attr.getValue();
                    // An unresolved attribute name gets the shared "attribute not found" error,
                    // and its type is not checked.
                    if (attribute == null) {
                        registerBadResolve(holder, attr);
                    } else {
                        PsiType expectedType = attribute.getPsiType();
                        // If the attribute's type is unknown, no type mismatch can be decided, so
                        // the parameter passes.
                        if (expectedType != null) {
                            PsiType actual = psiParam.getType();
                            // For example, an attribute of type String with a parameter declared
                            // as int fails here, because String is not assignable from int.
                            if (!expectedType.isAssignableFrom(actual)) {
                                PsiTypeElement typeElement = psiParam.getTypeElement();
                                // The problem is highlighted on the declared type when there is
                                // one, and otherwise on the whole parameter.
                                holder.registerProblem(typeElement != null ? typeElement : psiParam,
                                        JakartaDataBundle.message("entity.attribute.expected.type.error.message", expectedType.getCanonicalText()),
                                        ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
                            }
                        }
                    }
                }
            }
        }
    }

    private static LocalQuickFix[] getQuickFixes(PsiMethod psiMethod, Iterable<Part> parts) {
        // The change-parameters actions are built from the name-to-type map and wrapped as quick
        // fixes in the method's file.
        List<IntentionAction> actions = JvmElementActionFactories.createChangeParametersActions(
            psiMethod,
            MethodRequestsKt.setMethodParametersRequest(createParamMap(parts, psiMethod).entrySet()));
        return IntentionWrapper.wrapToQuickFixes(actions.toArray(IntentionAction.EMPTY_ARRAY), psiMethod.getContainingFile());
    }

    private static @NotNull Map<String, PsiType> createParamMap(@NotNull Iterable<Part> nodes, @NotNull PsiMethod psiMethod) {
        // The map starts with the parameters derived from the property paths. Existing special
        // parameters are then added or overwritten under their own names.
        Map<String, PsiType> map = PartTreeInconsistencyUtils.getPropertyPathParamsMap(nodes, psiMethod, part -> isCollectionType(part));

        //check for special params (e.g. Sort, Pageable, PageRequest)
        for (PsiParameter parameter : psiMethod.getParameterList().getParameters()) {
            for (String param : SPECIAL_PARAMS) {
                // The break keeps the first matching type in SPECIAL_PARAMS. For example, a
                // parameter whose type inherits from PageRequest is recorded with PageRequest as
                // its type.
                if (InheritanceUtil.isInheritor(parameter.getType(), param)) {
                    map.put(parameter.getName(), PartTreeInconsistencyUtils.getPsiType(parameter.getProject(), param));
                    break;
                }
            }
        }
        return map;
    }

    private static boolean isCollectionType(Part node) {
        // Always false, so no part counts as a collection part for the required-type and
        // parameter-map computations.
        return false;
    }

    /**
     * Narrows the shared parameter check to Java types only: reactive and coroutine types are
     * always rejected, whatever the flags say.
     */
    private static class JakartaDataPartTreeParametersChecker implements PartTreeInconsistencyUtils.PartTreeParametersCheckHelper {
        @Override
        public String[] getPossibleWrappers(boolean withReactive, boolean withCoroutines) {
            // Only Optional is accepted as a wrapper of a single result, regardless of the
            // reactive and coroutine flags.
            return ArrayUtil.toStringArray(new ArrayList<>(Collections.singletonList(CommonClassNames.JAVA_UTIL_OPTIONAL)));
        }

        @Override
        public String[] getPossibleCollections(boolean withReactive, boolean withCoroutines) {
            // Collection is the only accepted collection type.
            return ArrayUtil.toStringArray(new ArrayList<>(Collections.singletonList(CommonClassNames.JAVA_UTIL_COLLECTION)));
        }

        @Override
        public boolean acceptReactiveTypeParameters(UClass uClass) {
            return false;
        }

        @Override
        public boolean acceptCoroutineTypeParameters(UClass uClass) {
            return false;
        }

        @Override
        public boolean isNotQueryParameter(@NotNull PsiMethod psiMethod, PsiType parameterType) {
            // Returning false means every parameter is treated as a query parameter and takes part
            // in the type comparison.
            return false;
        }
    }
}
