package com.jetbrains.codeWithMe.certpath;

/** A certificate path or signed payload that cannot be trusted. */
public class CertificatePathException extends Exception {
  public CertificatePathException(String message) {
    super(message);
  }
}
