package rentabex.verify.sdk.model

/**
 * Tells the host how initialize ended.
 */
interface AuthCallback {
    fun initializeResponse(result: Boolean, message: String?)
}
