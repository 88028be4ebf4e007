package rentabex.verify.sdk.model

/**
 * The step at which the SDK flow was left.
 */
enum class VerifySDKExitStep {
    NfcCancelled, LivenessCancelled, Completed
}
