/*
 * Puts the validating string into the status text and makes the loader visible, using the
 * activity's binding.
 */
package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Shows the "validating" status text and the loader.
 */
class ValidatingStateDisplayCopy(private val activity: SkipNfcLiveNessActivity) {
    fun show() {
        activity.binding.statusText.text = activity.getString(R.string.validating)
        activity.binding.loader.visibility = View.VISIBLE
    }
}
