package com.intellij.cwm.core.licensing.state

/** The licensing state the licence checks run under. */
class CwmState
