// Stand-in for the rd platform's account model conversions: protocol models to the account service's types and back.
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService.AgreementAcceptanceResult
import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.JbaServiceConfiguration
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultKind
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

fun JbaUserModel.fromModel(): JBAData = JBAData(id, loginName, email)

fun JbaServiceConfigurationModel.fromModel(): JbaServiceConfiguration = JbaServiceConfiguration(accountServerUrl)

fun LoginMode.toModel(): LoginModeModel = LoginModeModel.valueOf(name)

fun LoginResultModel.fromModel(): LoginResult =
  jbaUser?.let { LoginResult.LoginSuccessful(it.fromModel()) } ?: LoginResult.LoginFailed(errorMessage ?: "login failed")

fun LicenseListResultModel.fromModel(): LicenseListResult = when (kind) {
  LicenseListResultKind.LICENSES -> LicenseListResult.LicenseList(licenses)
  LicenseListResultKind.LOGIN_REQUIRED -> LicenseListResult.LoginRequired
  LicenseListResultKind.FAILED -> LicenseListResult.RequestFailed(errorMessage ?: "request failed")
  LicenseListResultKind.DECLINED -> LicenseListResult.RequestDeclined(errorMessage ?: "request declined")
}

fun AgreementAcceptanceResultModel.fromModel(): AgreementAcceptanceResult =
  if (accepted) AgreementAcceptanceResult.Success else AgreementAcceptanceResult.Failure(errorMessage ?: "not accepted")
