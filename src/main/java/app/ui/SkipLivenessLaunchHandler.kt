package app.ui

import android.content.Intent
import android.view.View
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Handle the liveness requirement.
 *
 * If livenessRequired is true, launch LiveNessActivity directly.
 * Otherwise, start validation without liveness when it is required and not yet started.
 */
class SkipLivenessLaunchHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(livenessRequired: Boolean) {
        if (livenessRequired) {
            // Mark which enabled steps have no result yet
            if (SdkConfig.activeLivenessEnabled && AppConfig.getInstance().activeLivenessImage == null)
                AppConfig.getInstance().activeLivenessPending = true
            if (SdkConfig.passiveLivenessEnabled && AppConfig.getInstance().passiveLivenessImage == null)
                AppConfig.getInstance().passiveLivenessPending = true

            // Launch the liveness screen for a result
            val intent = Intent(activity, LiveNessActivity::class.java)
            // The outcome comes back through resultLauncher, not as a return value here.
            activity.resultLauncher.launch(intent)
        } else if (activity.viewModel.state.isComplete.value == true && !activity.isStarted) {
            // If no liveness needed, complete validation
            activity.isStarted = true
            // isStarted is set above, so a repeated false signal never starts validation twice.
            activity.binding.validatingText.text = activity.getString(R.string.validating)
            activity.binding.imgLoader.visibility = View.VISIBLE
            activity.styleViews()

            // Validation runs off the main thread on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                activity.requestLocationOnMain()
            }
        }
    }
}
