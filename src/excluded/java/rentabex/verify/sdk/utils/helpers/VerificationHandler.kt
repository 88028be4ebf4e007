/*
 * Callback interface that receives a DocumentVerification, either for submission or after a failed
 * artifacts check.
 */
package rentabex.verify.sdk.utils.helpers

import rentabex.verify.sdk.model.DocumentVerification

interface VerificationHandler {
    fun submitVerification(verification: DocumentVerification)
    fun failedArtifactsVerification(verification: DocumentVerification)
}
