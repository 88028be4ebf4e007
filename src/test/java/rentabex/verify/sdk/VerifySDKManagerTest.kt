/*
 * Checks the calls on VerifySDKManager that answer without the network: the singleton and Koin
 * start-up, the stored exit callback, verify's two synchronous refusals, and the base URL each
 * environment selects. SdkRule resets the shared manager and stops Koin between tests, so each
 * test starts with an uninitialized SDK.
 */
package rentabex.verify.sdk

import android.content.Context
import app.scan.model.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdkNew.R

/** Start, environment and verify's refusals: the host-facing calls that need no server. */
@RunWith(RobolectricTestRunner::class)
class VerifySDKManagerTest {

    @get:Rule
    val sdk = SdkRule()

    @Test
    fun startsKoinWithTheAppContextAndKeepsTheExitCallback() {
        val manager = VerifySDKManager.getInstance()
        // getInstance returns the same object as the instance field, and the Context held by Koin
        // is the Robolectric application.
        assertSame(VerifySDKManager.instance, manager)
        assertSame(RuntimeEnvironment.getApplication(), GlobalContext.get().get<Context>())

        val callback = object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) {}
        }
        manager.setCallback(callback)
        assertSame(callback, VerifySDKManager.instance.callback)
    }

    @Test
    fun verifyRefusesDocumentTypeOther() {
        var result: ScanDocumentResult? = null
        // The refusal arrives synchronously, since result is read right after the call with no
        // looper wait.
        sdk.manager.verify(DocumentType.OTHER) { result = it }

        val expected = RuntimeEnvironment.getApplication().getString(R.string.invalid_document_type)
        assertEquals(ScanDocumentResult.ScanDocumentResponse(false, expected, ""), result)
    }

    @Test
    fun verifyRefusesBeforeInitialize() {
        var result: ScanDocumentResult? = null
        sdk.manager.verify(DocumentType.OMAN_ID) { result = it }

        // Each refusal comes with an empty verification id.
        assertEquals(ScanDocumentResult.ScanDocumentResponse(false, "Failed to initialize SDK", ""), result)
    }

    @Test
    fun environmentsPickTheirBaseUrlSettings() {
        val app = RuntimeEnvironment.getApplication()
        val expected = mapOf(
            VerifySdkEnvironment.Production to R.string.base_url_production,
            VerifySdkEnvironment.QA to R.string.base_url_qa,
            VerifySdkEnvironment.Staging to R.string.base_url_staging
        )
        // Each environment writes its own string resource into SdkConfig.baseUrl, and each later
        // setEnvironment replaces the value set before it.
        for ((env, setting) in expected) {
            sdk.manager.setEnvironment(env)
            assertEquals(app.getString(setting), SdkConfig.baseUrl)
        }
    }
}
