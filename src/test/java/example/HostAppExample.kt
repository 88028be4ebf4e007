/*
 * Drives the SDK the way a host app would, under Robolectric, against a VerificationServer on port
 * 8081 whose config has every is_ flag set to false. The one test makes the calls in a fixed
 * order: verify before any initialize, initialize with a wrong secret and then the right one, a
 * submission whose result comes back through verify's callback, and two result fetches. Each
 * asynchronous step sets a local in its callback, and waitFor drains the main looper until that
 * local changes, so the steps never overlap. The server is stopped in finally even when a call
 * throws.
 */
package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.SdkInitProvider
import server.VerificationServer

/**
 * The host app's part, with Robolectric as the host (README: "Start the SDK"). It starts the
 * stand-in verification server on the QA base URL's port and prints what each SDK callback gets.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    /**
     * Polls done for at most 15 seconds, idling the main looper between checks so that results
     * posted to it are delivered; on timeout it just returns, so a step that never answers only
     * leaves its print line missing.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun print(what: String, result: Any?) = println("[host] $what -> $result")

    @Test
    fun run() {
        // Android installs the SDK's init provider when the app starts; Robolectric leaves it to us.
        Robolectric.setupContentProvider(SdkInitProvider::class.java)
        // the server's configuration for this client: no checks, so a verification needs no artifacts
        val config = VerificationServer.defaultSdkConfig().apply {
            // Turns off every check flag the server sends, so a verification can be submitted
            // without artifacts.
            keySet().filter { it.startsWith("is_") }.forEach { addProperty(it, false) }
        }
        val server = VerificationServer.start(8081, mapOf("demo-key" to "demo-secret"), config, 3600)
        try {
            val sdk = VerifySDKManager.getInstance()
            sdk.setCallback(object : VerifySDKCallback {
                override fun onSDKExit(exitStep: VerifySDKExitStep) = print("onSDKExit", exitStep)
            })

            // Both calls come before initialize, so each callback prints a refusal and no
            // verification starts.
            sdk.verify(DocumentType.OTHER) { print("verify(OTHER)", it) }
            sdk.verify(DocumentType.OMAN_ID) { print("verify(OMAN_ID) before initialize", it) }

            sdk.setEnvironment(VerifySdkEnvironment.QA)
            // The wrong secret goes first, so the output shows a refused login and then an
            // accepted one, and the SDK stays initialized for the steps that follow.
            for ((key, secret) in listOf("demo-key" to "wrong-secret", "demo-key" to "demo-secret")) {
                var done = false
                sdk.initialize(key, secret, "en", null, object : AuthCallback {
                    override fun initializeResponse(result: Boolean, message: String?) {
                        print("initialize($key, $secret)", "result=$result, message=$message")
                        done = true
                    }
                })
                waitFor { done }
            }

            var submitted: ScanDocumentResult? = null
            // verify registers its callback before submitVerification runs, so the submission's
            // response reaches that callback.
            sdk.verify(DocumentType.OMAN_ID) { submitted = it; print("verify(OMAN_ID) callback", it) }
            sdk.submitVerification(DocumentVerification(null, 1, MainData(), Artifacts(), 1))
            waitFor { submitted != null }

            // Uses an empty id when the submission did not answer with a ScanDocumentResponse, so
            // the loop still runs both fetches.
            val id = (submitted as? ScanDocumentResult.ScanDocumentResponse)?.verificationId ?: ""
            for (wanted in listOf(id, "unknown-id")) {
                var fetched: ScanDocumentResult? = null
                sdk.getVerificationResult(wanted) { fetched = it; print("getVerificationResult($wanted)", it) }
                waitFor { fetched != null }
            }
        } finally {
            server.stop()
        }
    }
}
