/*
 * Runs initialize, verify, submitVerification, failedArtifactsVerification and
 * getVerificationResult against a VerificationServer whose checks are all off and whose tokens
 * live 4 seconds. Each test starts from the fresh SDK state that SdkRule builds and waits on the
 * main looper through SdkRule.awaitMain. submitAndAwaitId and fetch each capture the single
 * callback result in a local and cast it to the expected ScanDocumentResult subtype, so any other
 * subtype fails the test with a ClassCastException. The server's own record, read back through
 * submittedVerification, confirms what actually arrived.
 */
package rentabex.verify.sdk

import android.content.Context
import androidx.lifecycle.Observer
import app.scan.model.SdkConfig
import app.scan2.ScanDocumentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdkNew.R
import server.VerificationServer

/** initialize, fetch, submit, tokens and server errors, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {

    /**
     * accessTokenIsRefreshedForAsLongAsTheSessionLasts depends on the 4 second token lifetime.
     * initializeAppliesTheServerConfigurationAndLanguage checks show_instructions and
     * nfc_maximum_retries as they were applied.
     */
    @get:Rule
    val sdk = SdkRule(
        // nothing required, so a submission goes out without waiting for uploads
        VerificationServer.defaultSdkConfig().apply {
            listOf("is_nfc_scanning_enabled", "is_face_matching_enabled", "is_active_liveness_enabled",
                "is_passive_liveness_enabled", "is_ocr_enabled", "is_mrz_enabled").forEach { addProperty(it, false) }
            addProperty("show_instructions", true)
            addProperty("nfc_maximum_retries", 5)
        },
        tokenLifetimeSeconds = 4
    )

    /**
     * Every submission in these tests sends this same empty verification.
     */
    private val verification = DocumentVerification(null, 1, MainData(), Artifacts(), 1)

    /**
     * verify has to come before submitVerification, because the callback it registers is where the
     * submission's response lands.
     */
    private fun submitAndAwaitId(): String {
        var result: ScanDocumentResult? = null
        sdk.manager.verify(DocumentType.OMAN_ID) { result = it }
        sdk.manager.submitVerification(verification)
        SdkRule.awaitMain { result != null }
        val response = result as ScanDocumentResult.ScanDocumentResponse
        assertTrue(response.result)
        return response.verificationId
    }

    private fun fetch(id: String): ScanDocumentResult.GetScanResultResponse {
        var result: ScanDocumentResult? = null
        sdk.manager.getVerificationResult(id) { result = it }
        SdkRule.awaitMain { result != null }
        return result as ScanDocumentResult.GetScanResultResponse
    }

    /**
     * The asserted settings mirror the rule's config: show_instructions true,
     * is_nfc_scanning_enabled false and nfc_maximum_retries 5. The language "ar" is expected in
     * the "sp" preferences under preferred_locale, and MainScreen is expected as the next started
     * activity.
     */
    @Test
    fun initializeAppliesTheServerConfigurationAndLanguage() {
        var answer: Boolean? = null
        var refusal: ScanDocumentResult? = null
        sdk.manager.setEnvironment(VerifySdkEnvironment.QA)
        sdk.manager.initialize(SdkRule.CLIENT_KEY, SdkRule.CLIENT_SECRET, "ar", null, object : AuthCallback {
            override fun initializeResponse(result: Boolean, message: String?) {
                answer = result
                // a host may verify from inside the callback
                sdk.manager.verify(DocumentType.OMAN_ID) { refusal = it }
            }
        })
        SdkRule.awaitMain { answer != null }

        assertEquals(true, answer)
        // A verify made from inside initializeResponse must not be refused, so refusal stays null.
        assertNull(refusal)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(MainScreen::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SdkConfig.instructionEnabled)
        assertFalse(SdkConfig.nfcEnabled)
        assertEquals(5, SdkConfig.maxRetries)
        assertEquals("sans-serif", SdkConfig.fontName)
        assertNotNull(SdkConfig.token)
        assertEquals("ar", app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("preferred_locale", null))
    }

    @Test
    fun initializeReportsBlankKeysAndRefusedLogins() {
        // A blank key fails locally with a fixed message. A wrong secret reaches the server, and
        // its message is only checked for being non-blank. Both cases leave the status FAILED.
        assertEquals(false to "SDK Key and Secret Key are required", sdk.initialize(key = " "))
        assertEquals(SDKStatus.FAILED, SdkConfig.status)

        val (ok, message) = sdk.initialize(secret = "wrong")
        assertFalse(ok)
        assertTrue(message!!.isNotBlank())
        assertEquals(SDKStatus.FAILED, SdkConfig.status)
    }

    @Test
    fun submittedVerificationReachesVerifyCallbackAndCanBeFetched() {
        assertTrue(sdk.initialize().first)
        val id = submitAndAwaitId()
        // a second verify waits for its own verification
        var again: ScanDocumentResult? = null
        // Registering a new verify after a completed submission must not replay the earlier
        // result, so again stays null.
        sdk.manager.verify(DocumentType.OMAN_ID) { again = it }
        assertNull(again)

        // The server records status 1 for a normal submission, while failedArtifactsVerification
        // below records 2.
        assertEquals(1, sdk.server.submittedVerification(id).get("status").asInt)
        val fetched = fetch(id)
        assertTrue(fetched.success)
        assertNotNull(fetched.data?.data)
    }

    @Test
    fun failedArtifactsAreReportedWithTheirErrors() {
        assertTrue(sdk.initialize().first)
        var result: ScanDocumentResult? = null
        sdk.manager.verify(DocumentType.OMAN_ID) { result = it }
        sdk.manager.failedArtifactsVerification(verification)
        SdkRule.awaitMain { result != null }

        val id = (result as ScanDocumentResult.ScanDocumentResponse).verificationId
        assertEquals(2, sdk.server.submittedVerification(id).get("status").asInt)
    }

    @Test
    fun unknownVerificationIdGivesTheServerMessage() {
        assertTrue(sdk.initialize().first)
        assertTrue(fetch(submitAndAwaitId()).success)
        // a fetch after another gets its own answer, not the one before
        val fetched = fetch("no-such-id")
        // An unknown id yields success false and no data, together with the server's message.
        assertFalse(fetched.success)
        assertNull(fetched.data)
        assertTrue(fetched.message!!.isNotBlank())
    }

    @Test
    fun secondSubmissionWhileOneRunsIsRefused() {
        assertTrue(sdk.initialize().first)
        // Observes scanResult on the view model directly, so the second submission's refusal is
        // seen even though no verify callback is registered.
        val viewModel = GlobalContext.get().get<ScanDocumentViewModel>()
        val results = mutableListOf<ScanDocumentResult?>()
        val observer = Observer<ScanDocumentResult?> { results += it }
        viewModel.scanResult.observeForever(observer)

        // The two calls run back to back, so the second arrives while the first is still running
        // and has to be answered with the verification_in_progress error.
        sdk.manager.submitVerification(verification)
        sdk.manager.submitVerification(verification)
        SdkRule.awaitMain { results.any { it is ScanDocumentResult.ScanDocumentResponse } }
        viewModel.scanResult.removeObserver(observer)

        val inProgress = RuntimeEnvironment.getApplication().getString(R.string.verification_in_progress)
        assertTrue(results.contains(ScanDocumentResult.Error(inProgress)))
        // Exactly one of the two submissions gets through.
        assertEquals(1, results.count { it is ScanDocumentResult.ScanDocumentResponse })
    }

    @Test
    fun accessTokenIsRefreshedForAsLongAsTheSessionLasts() {
        assertTrue(sdk.initialize().first)
        // the token lives 4 s; each refresh, due after half of that, uses the login's refresh token
        val end = System.currentTimeMillis() + 10_000
        // Keeps draining the main looper for 10 seconds (with a 15 second timeout) so refreshes
        // can run. At one refresh every 2 seconds that is about five in a row, and the final
        // submit and fetch succeed only if the token is still valid.
        SdkRule.awaitMain(15_000) { System.currentTimeMillis() > end }
        assertTrue(fetch(submitAndAwaitId()).success)
    }
}
