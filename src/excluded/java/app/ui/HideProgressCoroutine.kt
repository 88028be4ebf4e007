/*
 * Hides both the view model's loader and the loader view in the layout.
 */
package app.ui

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

suspend fun SkipNfcLiveNessActivity.hideProgress() {
    viewModel.loader.hide()
    binding.loaderView.visibility = View.GONE
}
