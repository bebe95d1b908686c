// Stand-in for the IDE platform's mod commands: the kinds of change an action asks for, as plain data.
package com.intellij.modcommand

sealed interface ModCommand {
  companion object {
    @JvmStatic fun error(message: String): ModCommand = ModDisplayMessage(message, true)
    @JvmStatic fun nop(): ModCommand = ModNothing
  }
}

class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand { fun commands(): List<ModCommand> = commands }
/**
 * These commands carry no data in this stub, unlike the platform's, which hold the file, text,
 * options or targets they act on.
 */
class ModUpdateSystemOptions : ModCommand
class ModShowConflicts : ModCommand
class ModEditOptions : ModCommand
class ModChooseAction : ModCommand
class ModCopyToClipboard(val content: String) : ModCommand
class ModOpenUrl(val url: String) : ModCommand
class ModCreateFile : ModCommand
class ModDeleteFile : ModCommand
class ModMoveFile : ModCommand
class ModDisplayMessage(val messageText: String, val isError: Boolean) : ModCommand
class ModHighlight : ModCommand
class ModNavigate : ModCommand
object ModNothing : ModCommand
class ModStartRename : ModCommand
class ModStartTemplate : ModCommand
class ModUpdateFileText : ModCommand
class ModUpdateReferences : ModCommand
