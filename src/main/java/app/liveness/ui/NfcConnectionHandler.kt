package app.liveness.ui

import rentabex.verify.sdk.ui.NfcActivity

/**
 * Forwards internet connection changes to [NfcActivity.handleInternetConnection].
 *
 * @param activity The NfcActivity instance.
 */
class NfcConnectionHandler(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The flag is passed through unchanged as the connection state.
        activity.handleInternetConnection(enabled)
    }
}
