// Stand-in for the rd platform's logger factory that logs through the IDE's Logger.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory

object IdeaRdLoggerFactor : ILoggerFactory
