/*
 * Passes its boolean argument straight to SkipNfcLiveNessActivity.finishIfNeeded together with the
 * held activity.
 */
package app.liveness.ui

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class SkipNfcPermissionToggleHandler(
    private val activity: SkipNfcLiveNessActivity
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        SkipNfcLiveNessActivity.finishIfNeeded(activity, value)
    }

}
