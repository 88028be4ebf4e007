package app.liveness.ui

import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Back press callback on [LiveNessActivity].
 * Shows the back dialog when the user presses back.
 *
 * @param activity The LiveNessActivity instance.
 */
internal class LiveNessBackPressHandler(private val activity: LiveNessActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        // The callback is neither used nor disabled, so every back press shows the dialog.
        activity.showBackDialog()
    }
}
