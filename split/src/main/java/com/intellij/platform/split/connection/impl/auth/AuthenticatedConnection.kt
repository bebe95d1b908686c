package com.intellij.platform.split.connection.impl.auth

import com.intellij.platform.split.connection.impl.SplitConnection

// A connection whose peer has authenticated.
interface AuthenticatedConnection : SplitConnection {
  fun getAuthentication(): Authentication?
}
