package app.ui

import android.view.View
import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.CameraXLiveActivity

internal class BackPressHandler(private val activity: CameraXLiveActivity) :
    Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        // Back press is ignored while the progress layout is visible
        if (activity.binding.progressLayout.root.visibility != View.VISIBLE) {
            // When the press is ignored nothing else runs, so the activity stays open.
            activity.handleBackPress()
        }
    }

}
