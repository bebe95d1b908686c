package com.jetbrains.codeWithMe.model

// The ssh-agent part of the protocol model: the requests the host forwards to the client's agent and its answers.

class RequestIdentitiesArg(val requesterProcessInfo: String?)

class SignRequestArg(val key: ByteArray, val data: ByteArray, val flags: UInt, val requesterProcessInfo: String?, val extra: String?)

class SuccessSignRequestResult(val signature: ByteArray)

class FailureSignRequestResult
