package app.liveness.ui

import rentabex.verify.sdk.ui.NfcActivity

/**
 * Handler for NFC reading progress updates.
 * Forwards the value to [NfcActivity.setMrtdProgress].
 *
 * @param activity The NfcActivity instance.
 */
class NfcProgressHandler(private val activity: NfcActivity) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        // Forwarded without range checking or scaling.
        activity.setMrtdProgress(percent)
    }
}
