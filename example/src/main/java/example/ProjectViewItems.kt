package example

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

// The IDE's side of a project view: PSI of directories and files, tree nodes over them, and a data context to fill.

internal class ExampleDirectory(override val project: Project, path: String) : PsiDirectory {
  override val virtualFile = VirtualFile(path)
  override val containingFile: PsiFile? get() = null
  override val parent: PsiElement? get() = null
  override val children: Array<PsiElement> get() = emptyArray()
  override val textRange: TextRange get() = TextRange.EMPTY_RANGE
  override val text: String get() = ""
  override fun toString() = "dir ${virtualFile.path}"
}

internal class ExampleFile(override val project: Project, path: String, override val containingDirectory: PsiDirectory?, override val module: Module?) : PsiFile {
  override val virtualFile = VirtualFile(path)
  override val name: String get() = virtualFile.path.substringAfterLast('/')
  override val modificationStamp: Long get() = 0
  override val classes: Array<PsiClass> get() = emptyArray()
  override val containingFile: PsiFile get() = this
  override val parent: PsiElement? get() = containingDirectory
  override val children: Array<PsiElement> get() = emptyArray()
  override val textRange: TextRange get() = TextRange.EMPTY_RANGE
  override val text: String get() = ""
  override fun toString() = "file ${virtualFile.path}"
}

internal class ExampleNode(project: Project, value: Any) : ProjectViewNode<Any>(project, value)

/** A data context as the IDE keeps it: what the client sent, and what providers put (the first put of a key is kept; lazy data computed when read). */
internal class ExampleDataContext(private val given: Map<DataKey<*>, Any>) : DataSink, DataSnapshot {
  val data = LinkedHashMap<DataKey<*>, () -> Any?>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> get(key: DataKey<T>): T? = given[key] as T?
  override fun <T : Any> set(key: DataKey<T>, data: T?) { this.data.putIfAbsent(key) { data } }
  override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) { this.data.putIfAbsent(key, data) }

  fun read(key: DataKey<*>): Any? = data[key]?.invoke()
}
