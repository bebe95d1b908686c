package com.jetbrains.codeWithMe.auth

// An authenticated user, named by its subject.
class AuthenticatedPrincipal(private val subject: String?) {
  fun getSubject(): String? = subject
}
