package app.liveness.ui

import android.view.View
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Shows the error state on [SkipNfcLiveNessActivity]: hides the loader, sets the error
 * message, shows the retry view, flags the enabled checks on [AppConfig] and notifies
 * the view model.
 */
internal class NfcErrorDisplayJob(private val activity: SkipNfcLiveNessActivity) {

    suspend operator fun invoke() {
        with(activity) {
            // Clear the animation before hiding so the loader stops animating while gone.
            binding.loaderView.clearAnimation()
            binding.loaderView.visibility = View.GONE
            binding.messageText.text = getString(R.string.some_thing_went_wrong)
            binding.retryView.visibility = View.VISIBLE

            // Flag the enabled checks as failed
            if (SdkConfig.faceMatchEnabled && SdkConfig.livenessEnabled) {
                AppConfig.getInstance().faceMatchFailed = true
                AppConfig.getInstance().livenessFailed = true
            } else if (SdkConfig.faceMatchEnabled) {
                AppConfig.getInstance().faceMatchFailed = true
            } else if (SdkConfig.livenessEnabled) {
                AppConfig.getInstance().livenessFailed = true
            }

            // The view model is told only after the error UI and flags are set.
            SkipNfcLiveNessActivity.getViewModel(this@NfcErrorDisplayJob.activity).scanDocumentViewModel.onScanError()
        }
    }
}
