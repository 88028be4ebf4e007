/*
 * Callback whose single method is handed the VerifySDKExitStep at which the SDK exits.
 */
package rentabex.verify.sdk.model

interface VerifySDKCallback {
    fun onSDKExit(exitStep: VerifySDKExitStep)
}
