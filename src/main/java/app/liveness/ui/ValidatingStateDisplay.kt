/*
 * Puts the validating string into the validating text and makes the image loader visible.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Shows the "validating" status text and the loader.
 */
class ValidatingStateDisplay(private val activity: SkipNfcLiveNessActivity) {
    fun show() {
        activity.binding.validatingText.text = activity.getString(R.string.validating)
        activity.binding.imgLoader.visibility = View.VISIBLE
    }
}
