// Stand-in for the rd protocol's account model: the client's account data and the calls the backend makes to the client's account service.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.getOrCreateExtension
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class JbaInfoModel {
  val jbaAuthData: IProperty<JbaAuthDataModel?> = Property(null)
  val getServiceConfiguration = RdCall<Unit, JbaServiceConfigurationModel>()
  val performLogin = RdCall<LoginParams, LoginResultModel>()
  val getAvailableLicenses = RdCall<GetLicensesParams, LicenseListResultModel>()
  val issueTrialLicense = RdCall<IssueTrialLicenseParams, LicenseListResultModel>()
  val issueTrialLicenseDryRun = RdCall<GetLicensesParams, LicenseListResultModel>()
  val recordAgreementAcceptance = RdCall<RecordAgreementAcceptanceParams, AgreementAcceptanceResultModel>()
}

val IProtocol.jbaInfoModel: JbaInfoModel get() = getOrCreateExtension { JbaInfoModel() }

data class JbaUserModel(val id: String, val loginName: String?, val email: String?)
data class JbaAuthDataModel(val jbaUser: JbaUserModel?, val idToken: String?)
data class JbaServiceConfigurationModel(val accountServerUrl: String?)
enum class LoginModeModel { AUTO, BROWSER, TOKEN }
data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)
data class LoginResultModel(val jbaUser: JbaUserModel?, val errorMessage: String?)
data class GetLicensesParams(val productCode: String)
data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)
enum class LicenseListResultKind { LICENSES, LOGIN_REQUIRED, FAILED, DECLINED }
data class LicenseListResultModel(val kind: LicenseListResultKind, val licenses: List<String>, val errorMessage: String?)
data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)
data class AgreementAcceptanceResultModel(val accepted: Boolean, val errorMessage: String?)
