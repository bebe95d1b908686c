package com.intellij.platform.split.connection.impl.auth

// The outcome of a peer's authentication: who it authenticated as.
class Authentication(private val principal: Any?) {
  fun getPrincipal(): Any? = principal
}
