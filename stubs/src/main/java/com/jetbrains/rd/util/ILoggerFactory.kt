// Stand-in for the rd framework's logger factory: the type under which a logger factory is registered in Statics.
package com.jetbrains.rd.util

interface ILoggerFactory
