/*
 * Backend side of the account info exchange for one client session: each suspending method wraps
 * its arguments in a params object, converts platform types with toModel, runs the matching call
 * on the session protocol's JbaInfoModel through startSuspending and converts the reply with
 * fromModel. The two properties are views derived from the model's jbaAuthData, so they follow
 * whatever value the protocol holds.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.JbaInfoModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.core.protocol

class BackendJbaInfoModelHost(private val session: ClientAppSession) {
    companion object {
        /**
         * Resolves the instance as a service of the given session and throws serviceNotFoundError
         * when the session has none.
         */
        fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost =
            session.getService(BackendJbaInfoModelHost::class.java)
                ?: throw serviceNotFoundError(session, BackendJbaInfoModelHost::class.java)
    }

    /**
     * Yields null when either the auth data or its user is null; otherwise the user is converted
     * with fromModel.
     */
    val userData: IPropertyView<JBAccountInfoService.JBAData?> = jbaInfoModel.jbaAuthData.map { it?.jbaUser?.fromModel() }
    val idToken: IPropertyView<String?> = jbaInfoModel.jbaAuthData.map { it?.idToken }
    /**
     * Has no backing field, so the initializers above can read it during construction; each access
     * fetches the model from session.protocol again.
     */
    private val jbaInfoModel: JbaInfoModel get() = session.protocol.jbaInfoModel

    suspend fun getServiceConfiguration(): JBAccountInfoService.JbaServiceConfiguration =
        jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()

    suspend fun performLogin(loginMode: JBAccountInfoService.LoginMode, authProviderId: String?): JBAccountInfoService.LoginResult =
        jbaInfoModel.performLogin.startSuspending(LoginParams(loginMode.toModel(), authProviderId)).fromModel()

    suspend fun getAvailableLicenses(productCode: String): JBAccountInfoService.LicenseListResult =
        jbaInfoModel.getAvailableLicenses.startSuspending(GetLicensesParams(productCode)).fromModel()

    /**
     * IssueTrialLicenseParams takes the consent options before the product code, the reverse of
     * this method's parameter order.
     */
    suspend fun issueTrialLicense(productCode: String, consentOptions: List<String>): JBAccountInfoService.LicenseListResult =
        jbaInfoModel.issueTrialLicense.startSuspending(IssueTrialLicenseParams(consentOptions, productCode)).fromModel()

    /**
     * Reuses the parameter type of getAvailableLicenses, carrying only the product code.
     */
    suspend fun dryRunIssueTrialLicense(productCode: String): JBAccountInfoService.LicenseListResult =
        jbaInfoModel.issueTrialLicenseDryRun.startSuspending(GetLicensesParams(productCode)).fromModel()

    /**
     * The accepted version is sent as its toString form.
     */
    suspend fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: Version): JBAccountInfoService.AgreementAcceptanceResult =
        jbaInfoModel.recordAgreementAcceptance.startSuspending(RecordAgreementAcceptanceParams(productCode, documentName, acceptedVersion.toString())).fromModel()
}
