package app.liveness.ui

import rentabex.verify.sdk.ui.NfcActivity

/**
 * Callback for messages in NFC mode.
 * Forwards messages directly to the activity's showError function.
 *
 * @param activity The NfcActivity instance.
 */
class NfcErrorHandler(private val activity: NfcActivity) : (String?) -> Unit {
    override fun invoke(message: String?) {
        activity.showError(message)
    }
}
