// Stand-in for the IDE platform's JavaPsiFacade: holds the project's Java files (parsed with javaparser), the attached library sources and the JDK (by reflection), and finds classes by qualified name.
package com.intellij.psi

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.JavaSourceFile
import com.intellij.psi.impl.source.JdkPsiClass
import com.intellij.psi.search.GlobalSearchScope
import java.nio.file.Files
import java.nio.file.Path

open class JavaPsiFacade(val project: Project) {
  private val sourceClasses = LinkedHashMap<String, PsiClass>()
  private val libraryClasses = LinkedHashMap<String, PsiClass>()
  private val jdkClasses = HashMap<String, PsiClass?>()

  /** The module that files are added under unless another is given. */
  val defaultModule: Module by lazy { Module(project.getName(), project) }
  val elementFactory: PsiElementFactory = PsiElementFactory(this)

  fun addFile(path: Path, module: Module = defaultModule): PsiFile = addFile(path.fileName.toString(), Files.readString(path), module)

  fun addFile(name: String, text: String, module: Module = defaultModule): PsiFile {
    val file = JavaSourceFile(this, name, text, module)
    file.allClasses().forEach { c -> c.qualifiedName?.let { sourceClasses[it] = c } }
    return file
  }

  /** Attaches a library given as the sources of its classes (one compilation unit each). */
  fun addLibrary(sources: List<String>) {
    for ((i, text) in sources.withIndex()) {
      JavaSourceFile(this, "library$i.java", text, null).allClasses().forEach { c -> c.qualifiedName?.let { libraryClasses[it] = c } }
    }
  }

  fun isLibraryClass(qualifiedName: String): Boolean = libraryClasses.containsKey(qualifiedName)

  fun findClass(qualifiedName: String): PsiClass? =
    sourceClasses[qualifiedName] ?: libraryClasses[qualifiedName] ?: findJdkClass(qualifiedName)

  /**
   * A class with no containing file, such as one from the JDK, is returned whatever the scope,
   * unlike the IDE, which finds only classes inside the scope.
   */
  fun findClass(qualifiedName: String, scope: GlobalSearchScope): PsiClass? =
    findClass(qualifiedName)?.takeIf { c -> c.containingFile.let { it == null || scope.contains(it) } }

  fun findClasses(scope: GlobalSearchScope): List<PsiClass> = sourceClasses.values.filter { c -> c.containingFile?.let(scope::contains) == true }

  private fun findJdkClass(qualifiedName: String): PsiClass? {
    // Only names under java. are looked up in the JDK here; the IDE also finds other JDK packages,
    // such as javax.
    if (!qualifiedName.startsWith("java.")) return null
    return synchronized(jdkClasses) {
      jdkClasses.getOrPut(qualifiedName) {
        val loader = JavaPsiFacade::class.java.classLoader
        val cls = runCatching { Class.forName(qualifiedName, false, loader) }.getOrNull()
                  ?: runCatching { Class.forName(qualifiedName.substringBeforeLast('.') + "$" + qualifiedName.substringAfterLast('.'), false, loader) }.getOrNull()
        cls?.let { JdkPsiClass(this, it) }
      }
    }
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): JavaPsiFacade =
      project.getService(JavaPsiFacade::class.java) ?: synchronized(project) {
        project.getService(JavaPsiFacade::class.java) ?: JavaPsiFacade(project).also { project.registerService(JavaPsiFacade::class.java, it) }
      }
  }
}
