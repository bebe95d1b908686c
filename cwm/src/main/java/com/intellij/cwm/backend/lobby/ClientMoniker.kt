package com.intellij.cwm.backend.lobby

import com.jetbrains.codeWithMe.auth.AuthenticatedPrincipal

/** The name the lobby server knows an authenticated client by: its subject. */
fun getClientMoniker(principal: AuthenticatedPrincipal): String? = principal.getSubject()
