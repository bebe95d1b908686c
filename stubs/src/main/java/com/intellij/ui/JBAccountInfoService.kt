// Stand-in for the IDE platform's account service types: account data, service configuration, login and licence results.
package com.intellij.ui

/**
 * Unlike the platform interface, this one declares no methods, only the nested data and result
 * types.
 */
interface JBAccountInfoService {
  data class JBAData(val id: String, val loginName: String?, val email: String?)

  data class JbaServiceConfiguration(val accountServerUrl: String?)

  enum class LoginMode { AUTO, BROWSER, TOKEN }

  sealed interface LoginResult {
    data class LoginSuccessful(val jbaUser: JBAData) : LoginResult
    data class LoginFailed(val errorMessage: String) : LoginResult
  }

  sealed interface LicenseListResult {
    data class LicenseList(val licenses: List<String>) : LicenseListResult
    data object LoginRequired : LicenseListResult
    data class RequestFailed(val errorMessage: String) : LicenseListResult
    data class RequestDeclined(val errorMessage: String) : LicenseListResult
  }

  sealed interface AgreementAcceptanceResult {
    data object Success : AgreementAcceptanceResult
    data class Failure(val errorMessage: String) : AgreementAcceptanceResult
  }
}
