package app.verify.tasks

import android.view.View
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ErrorDisplayTask(
    private val activity: SkipNfcLiveNessActivity
) {
    fun run() {
        activity.binding.imgLoader.clearAnimation()
        activity.binding.imgLoader.visibility = View.GONE
        activity.binding.validatingText.text = activity.getString(R.string.some_thing_went_wrong)
        activity.binding.retryButton.visibility = View.VISIBLE

        // Sets a failed flag for each check enabled in SdkConfig; with neither enabled,
        // no flag changes.
        if (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled) {
            AppConfig.getInstance().livenessFailed = true
        }

        val vm = activity.viewModel
        // Runs after the error layout is shown, so the message appears even if the refresh fails.
        vm.retryScan()
    }
}
