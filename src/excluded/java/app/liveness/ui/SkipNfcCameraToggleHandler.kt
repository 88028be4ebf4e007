/*
 * Passes the boolean it receives unchanged to SkipNfcLiveNessActivity.onFallbackLocation for the
 * held activity.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class SkipNfcCameraToggleHandler(
    private val activity: SkipNfcLiveNessActivity
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        SkipNfcLiveNessActivity.onFallbackLocation(activity, value)
    }

}
