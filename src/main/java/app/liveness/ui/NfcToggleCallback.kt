package app.liveness.ui

import rentabex.verify.sdk.ui.NfcActivity

class NfcToggleCallback(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.showScanCompleted(value)
    }
}
