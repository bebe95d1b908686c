/*
 * Tests BackendJbaInfoModelHost against a guest protocol whose jbaInfoModel answers as a
 * signed-out client. Each account call goes through the host and comes back as that client's
 * refusal, expressed as the matching JBAccountInfoService result. User data and the ID token
 * follow the protocol's jbaAuthData: they are empty at first and change as soon as it is set.
 */
package com.jetbrains.rdserver.jba

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.JbaAuthDataModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.answerAsSignedOutClient
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun `account calls are relayed to the signed-out client and its refusals returned`() = runBlocking {
    val protocol = Protocol("guest")
    answerAsSignedOutClient(protocol.jbaInfoModel)
    // The session is disposed in the finally block below, whether or not an assertion fails.
    val session = ClientAppSession(ClientId("guest"), protocol)
    try {
      val host = BackendJbaInfoModelHost(session)
      assertNull(host.userData.value)
      assertNull(host.idToken.value)
      assertEquals(JBAccountInfoService.JbaServiceConfiguration(null), host.getServiceConfiguration())
      // The failure text is the one the signed-out client answered with.
      assertEquals(JBAccountInfoService.LoginResult.LoginFailed("signing in is not available"), host.performLogin(JBAccountInfoService.LoginMode.AUTO, null))
      assertEquals(JBAccountInfoService.LicenseListResult.LoginRequired, host.getAvailableLicenses("XX"))
      assertEquals(JBAccountInfoService.LicenseListResult.RequestDeclined("no trial is issued"), host.issueTrialLicense("XX", listOf("consent")))
      assertEquals(JBAccountInfoService.LicenseListResult.RequestDeclined("no trial is issued"), host.dryRunIssueTrialLicense("XX"))
      assertEquals(JBAccountInfoService.AgreementAcceptanceResult.Failure("not signed in"), host.recordAgreementAcceptance("XX", "eua", Version(1, 2)))

      // Setting the auth data on the model must reach the host's values without any further call.
      protocol.jbaInfoModel.jbaAuthData.set(JbaAuthDataModel(JbaUserModel("u1", "user", null), "id-token"))
      assertEquals(JBAccountInfoService.JBAData("u1", "user", null), host.userData.value)
      assertEquals("id-token", host.idToken.value)
    } finally {
      session.dispose()
    }
  }
}
