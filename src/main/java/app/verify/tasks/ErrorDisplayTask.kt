package app.verify.tasks

import android.view.View
import core.AppState
import core.VerificationConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ErrorDisplayTask(
    private val activity: SkipNfcLiveNessActivity
) {
    fun run() {
        activity.binding.loadingView.clearAnimation()
        activity.binding.loadingView.visibility = View.GONE
        activity.binding.messageText.text = activity.getString(R.string.some_thing_went_wrong)
        activity.binding.errorLayout.visibility = View.VISIBLE

        val identifier = VerificationConfig.identifier
        // Sets a failed flag for each check enabled in VerificationConfig; with neither enabled,
        // no flag changes.
        if (VerificationConfig.primaryCheckEnabled && VerificationConfig.secondaryCheckEnabled) {
            AppState.getInstance().primaryCheckFailed = true
            AppState.getInstance().secondaryCheckFailed = true
        } else if (VerificationConfig.primaryCheckEnabled) {
            AppState.getInstance().primaryCheckFailed = true
        } else if (VerificationConfig.secondaryCheckEnabled) {
            AppState.getInstance().secondaryCheckFailed = true
        }

        val vm = activity.getViewModel()
        // Runs after the error layout is shown, so the message appears even if reset fails.
        vm.uploadRepository.resetState()
    }
}
