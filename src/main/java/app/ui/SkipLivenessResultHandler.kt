package app.ui

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Handle a boolean result for the skip-NFC liveness screen.
 *
 * If doAllStepsPass is true, hide the progress views and finish the activity.
 */
class SkipLivenessResultHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(doAllStepsPass: Boolean) {
        // A false result does nothing: the progress views stay visible and the activity stays
        // open.
        if (doAllStepsPass) {
            // Hide progress views, and clear the animation
            activity.binding.imgLoader.clearAnimation()
            activity.binding.imgLoader.visibility = View.GONE
            activity.binding.validatingText.visibility = View.GONE

            // Finishes after the views are hidden.
            activity.finish()
        }
    }
}
