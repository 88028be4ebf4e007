package app.verify.tasks

import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Handles the back press event: goes back only while the view model
 * reports that no processing is running.
 */
class BackPressHandler(private val activity: SkipNfcLiveNessActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val viewModel = activity.viewModel
        // Compared with false, so a null isComplete value also blocks going back; while
        // processing, the enabled callback consumes the press and does nothing.
        if (viewModel.state.isComplete.value == false) {
            // Disable this callback so the dispatcher does not call it again.
            callback.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
