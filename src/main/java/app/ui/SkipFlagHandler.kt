package app.ui

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Pass a boolean flag on to the activity's window state.
 */
class SkipFlagHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(isLoadingEnabled: Boolean) {
        // Forwards the flag unchanged, so true and false both reach updateWindowState.
        activity.updateWindowState(isLoadingEnabled)
    }
}
