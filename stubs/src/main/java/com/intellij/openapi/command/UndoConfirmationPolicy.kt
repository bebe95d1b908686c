// Stand-in for the IDE platform's undo confirmation policy of a command.
package com.intellij.openapi.command

enum class UndoConfirmationPolicy { DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION }
