// Stand-in for the JPA model's gutter marker of an ORM element (an entity or attribute) of an entity.
package com.intellij.jpa.jpb.model.orm.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.jpa.jpb.model.orm.model.OrmElement
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import javax.swing.Icon

class OrmElementLineMarkerInfo(val ormElement: OrmElement, val ormEntity: OrmEntity, element: PsiElement, icon: Icon, tooltip: String)
  : LineMarkerInfo<PsiElement>(element, element.textRange, icon, { tooltip }, null, GutterIconRenderer.Alignment.LEFT, { tooltip }) {
  override fun toString() = super.toString() + " element=${ormElement.name} entity=${ormEntity.name}"
}
