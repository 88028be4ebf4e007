/*
 * Implements VerificationCallback by sending each finished DocumentVerification straight to the
 * SDK singleton's submitVerification.
 */
package app.data

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class SubmitCallback(
    private val viewModel: ScanViewModel
) : VerificationCallback {

    override fun submit(result: DocumentVerification) {
        VerifySDKManager.getInstance()
            .submitVerification(
                result
            )
    }
}
