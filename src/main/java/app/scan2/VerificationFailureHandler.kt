package app.scan2

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class VerificationFailureHandler(
    private val eventSink: ScanViewModel
) : VerificationCallback {

    /**
     * Reports the verification, including failed artifacts, to the shared SDK instance.
     */
    override fun onVerificationComplete(verification: DocumentVerification) {
        // Report the verification with failed artifacts to the SDK
        val verifySDK = VerifySDKManager.getInstance()
        verifySDK.failedArtifactsVerification(verification)
    }
}
