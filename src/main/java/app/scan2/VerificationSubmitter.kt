/*
 * Bridges the verification callback to submission by passing each completed DocumentVerification
 * to the SDK manager's singleton.
 */
package app.scan2

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class VerificationSubmitter(val viewModel: ScanViewModel) : VerificationCallback {
    override fun onVerificationComplete(result: DocumentVerification) {
        VerifySDKManager.getInstance().submitVerification(result)
    }
}
