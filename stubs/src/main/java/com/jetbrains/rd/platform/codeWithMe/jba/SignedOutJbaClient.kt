// Stand-in for the client's sign-in and licence service behind the account model: a signed-out user with no licences; every trial and login is refused.
package com.jetbrains.rd.platform.codeWithMe.jba

import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaInfoModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.LicenseListResultKind
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginResultModel

/** Answers every call of [model] as the signed-out client does. */
fun answerAsSignedOutClient(model: JbaInfoModel) {
  model.jbaAuthData.set(null)
  model.getServiceConfiguration.set { _, _ -> RdTask.fromResult(JbaServiceConfigurationModel(null)) }
  model.performLogin.set { _, _ -> RdTask.fromResult(LoginResultModel(null, "signing in is not available")) }
  model.getAvailableLicenses.set { _, _ -> RdTask.fromResult(LicenseListResultModel(LicenseListResultKind.LOGIN_REQUIRED, emptyList(), null)) }
  model.issueTrialLicense.set { _, _ -> RdTask.fromResult(LicenseListResultModel(LicenseListResultKind.DECLINED, emptyList(), "no trial is issued")) }
  model.issueTrialLicenseDryRun.set { _, _ -> RdTask.fromResult(LicenseListResultModel(LicenseListResultKind.DECLINED, emptyList(), "no trial is issued")) }
  model.recordAgreementAcceptance.set { _, _ -> RdTask.fromResult(AgreementAcceptanceResultModel(false, "not signed in")) }
}
