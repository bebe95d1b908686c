package com.jetbrains.codeWithMe.license

// The text of a licence key; it holds the text only and vouches for no licence.
class LicenseKey(private val data: String)
