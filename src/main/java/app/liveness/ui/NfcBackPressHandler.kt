/*
 * Handles back presses on the NFC screen: the activity's confirmation dialog opens unless its
 * loader overlay is visible.
 */
package app.liveness.ui

import android.view.View
import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.NfcActivity

class NfcBackPressHandler(
    private val activity: NfcActivity
) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        // scanBinding must already be set; the !! throws otherwise.
        activity.scanBinding!!.customLoader.root.apply {
            // Back presses are ignored while the progress overlay is showing.
            if (visibility != View.VISIBLE)
                activity.showBackConfirmDialog()
        }
    }

}
