/*
 * Base for inspections that check the methods of Jakarta Data repository classes through UAST.
 * buildVisitor runs the check only in modules where JakartaDataRepositoryUtil reports repository
 * support, and checkClass then filters out classes that have no source, are not repositories or
 * have no module. For each remaining class it resolves the repository's type pair once, passes it
 * to checkRepositoryMethod for every method, and returns whatever those calls registered.
 * Subclasses put their rules in checkRepositoryMethod and can use the static helpers to flag
 * query-language attributes that did not resolve.
 */
package com.intellij.javaee.jakarta.data.repository.inspections;

import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.javaee.jakarta.data.JakartaDataBundle;
import com.intellij.javaee.jakarta.data.repository.JakartaDataRepositoryUtil;
import com.intellij.jpa.ql.model.QlAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UMethod;

public abstract class JakartaDataRepositoryInspection extends AbstractBaseUastLocalInspectionTool {

    protected JakartaDataRepositoryInspection() {
        // Registering UClass as the only handled element type makes checkClass the single entry
        // point for each class in the file.
        super(UClass.class);
    }

    @Override
    public final @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        // Without a module, or without Jakarta Data repository support in it, the file gets a
        // visitor that does nothing, so no check runs for it.
        Module module = ModuleUtilCore.findModuleForFile(holder.getFile());
        if (module != null && JakartaDataRepositoryUtil.hasJakartaDataRepository(module)) {
            return super.buildVisitor(holder, isOnTheFly);
        }
        else {
            return PsiElementVisitor.EMPTY_VISITOR;
        }
    }

    @Override
    public ProblemDescriptor @Nullable [] checkClass(@NotNull UClass aClass, @NotNull InspectionManager manager, boolean isOnTheFly) {
        PsiElement sourcePsi = aClass.getSourcePsi();
        // A class with no source PSI has nowhere to anchor problems, so it is reported as having
        // none.
        if (sourcePsi == null) {
            return null;
        }
        if (!JakartaDataRepositoryUtil.isRepository(aClass.getJavaPsi())) {
            return null; //it's not a repository
        }
        Module module = ModuleUtilCore.findModuleForPsiElement(sourcePsi);
        if (module == null) {
            return null;
        }
        // A fresh holder bound to the class's own file collects the problems from every method,
        // and its contents become the return value.
        ProblemsHolder holder = new ProblemsHolder(manager, sourcePsi.getContainingFile(), isOnTheFly);

        // Computed once per class and shared by all method checks. It may be null, and subclasses
        // then fall back to the method's return type.
        Pair<PsiClass, ? extends PsiType> typePair = JakartaDataRepositoryUtil.substituteRepositoryTypes(aClass.getJavaPsi());
        for (UMethod psiMethod : aClass.getMethods()) {
            checkRepositoryMethod(holder, aClass, psiMethod, module, typePair);
        }

        return holder.getResultsArray();
    }

    /**
     * Empty by default, so a subclass that does not override it reports nothing.
     */
    protected void checkRepositoryMethod(@NotNull ProblemsHolder holder,
                                         UClass repositoryClass,
                                         @NotNull UMethod psiMethod,
                                         @NotNull Module module,
                                         @Nullable Pair<PsiClass, ? extends PsiType> typePair) {

    }

    protected static void checkQlAttributeResolve(@NotNull ProblemsHolder holder,
                                                  JamStringAttributeElement<QlAttribute> attr) {

        QlAttribute attribute = attr.getValue();
        // A null value means the attribute text in the annotation did not resolve to an entity
        // attribute.
        if (attribute == null) {
            registerBadResolve(holder, attr);
        }
    }

    protected static void registerBadResolve(@NotNull ProblemsHolder holder, JamStringAttributeElement<QlAttribute> attr) {
        PsiAnnotationMemberValue annAttrValue = attr.getPsiElement();
        // When the attribute has no annotation value element, the problem is dropped rather than
        // anchored elsewhere.
        if (annAttrValue != null) {
            holder.registerProblem(annAttrValue, JakartaDataBundle.message("entity.attribute.not.found.error.message"),
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
    }
}
