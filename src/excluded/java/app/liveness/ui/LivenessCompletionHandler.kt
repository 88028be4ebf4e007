/*
 * Works as a Boolean? callback for SkipNfcLiveNessActivity: on true it clears and hides the
 * animation, hides the overlay and finishes the activity. False changes nothing, and null throws
 * at the !! check.
 */
package app.liveness.ui

import android.view.View
import app.scan.model.AppConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

internal class LivenessCompletionHandler(private val activity: SkipNfcLiveNessActivity) :
    (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
        if (success!!) {
            activity.binding.animationView.clearAnimation()
            activity.binding.animationView.visibility = View.GONE
            activity.binding.overlayView.visibility = View.GONE

            AppConfig.getInstance()

            activity.finish()
        }
    }
}
