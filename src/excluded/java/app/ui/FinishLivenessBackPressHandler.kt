package app.ui

import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Handle back press during liveness detection.
 *
 * Finishes the liveness flow of the activity.
 */
class FinishLivenessBackPressHandler(private val activity: LiveNessActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        // The callback argument is unused, so every back press ends the liveness flow.
        activity.finishLiveness()
    }
}
