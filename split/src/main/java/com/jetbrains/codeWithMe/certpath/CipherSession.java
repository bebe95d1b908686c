package com.jetbrains.codeWithMe.certpath;

/** A session over a built certificate path; its two static predicates are opaque ones that answer the branch the code lives on. */
public class CipherSession {
  public static boolean isSkipMode() {
    return false;
  }

  public static boolean isCheckMode() {
    return true;
  }
}
