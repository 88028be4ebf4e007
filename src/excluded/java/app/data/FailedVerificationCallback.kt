/*
 * Implements VerificationCallback by passing each finished DocumentVerification to the SDK
 * singleton's failedArtifactsVerification, unlike SubmitCallback, which calls submitVerification.
 */
package app.data

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class FailedVerificationCallback(
    private val scanViewModel: ScanViewModel
) : VerificationCallback {

    override fun submit(verification: DocumentVerification) {
        VerifySDKManager.getInstance()
            .failedArtifactsVerification(
                verification
            )
    }
}
