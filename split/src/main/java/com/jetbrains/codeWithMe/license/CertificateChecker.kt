package com.jetbrains.codeWithMe.license

// Holds the trusted root certificates; it checks nothing by itself and vouches for no certificate.
class CertificateChecker(private val rootCertificates: List<ByteArray>)
