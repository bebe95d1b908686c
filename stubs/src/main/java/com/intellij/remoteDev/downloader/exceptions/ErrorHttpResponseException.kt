// Stand-in for the IDE platform's HTTP error: a response with an error status.
package com.intellij.remoteDev.downloader.exceptions

import java.io.IOException

class ErrorHttpResponseException(val responseCode: Int, val presentableMessage: String) : IOException("$responseCode $presentableMessage")
