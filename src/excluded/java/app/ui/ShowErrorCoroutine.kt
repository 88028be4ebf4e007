/*
 * Switches the activity to its error view and records which enabled checks failed in the shared
 * app state. It then reports failure through the view model's result handler.
 */
package app.ui

import android.view.View
import app.core.AppState
import app.core.SdkConfig
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

suspend fun SkipNfcLiveNessActivity.showError() {
    binding.loaderView.clearAnimation()
    binding.loaderView.visibility = View.GONE
    binding.statusText.text = getString(R.string.some_thing_went_wrong)
    binding.errorLayout.visibility = View.VISIBLE

    // Mark the failed checks for every enabled feature
    when {
        SdkConfig.livenessEnabled && SdkConfig.locationEnabled -> {
            AppState.getInstance().livenessFailed = true
            AppState.getInstance().locationFailed = true

        }
        SdkConfig.livenessEnabled -> {AppState.getInstance().livenessFailed = true}
        SdkConfig.locationEnabled -> {AppState.getInstance().locationFailed = true}

    }
    // If neither feature is enabled, no flag is set and onFailure still runs.
    viewModel.resultHandler.onFailure()
}
