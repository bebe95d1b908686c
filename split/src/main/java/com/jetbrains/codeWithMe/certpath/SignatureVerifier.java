package com.jetbrains.codeWithMe.certpath;

/** Verifies a payload's signature; its members are reached only through the reflection helper. */
public class SignatureVerifier {
}
