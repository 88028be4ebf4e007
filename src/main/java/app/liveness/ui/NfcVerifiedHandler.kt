/*
 * Passes the verified flag straight to the activity's scan-completed display.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.NfcActivity

class NfcVerifiedHandler(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(verified: Boolean) {
        activity.showScanCompleted(verified)
    }
}
