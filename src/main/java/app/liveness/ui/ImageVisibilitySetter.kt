package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.CameraXLiveActivity

/**
 * Single-method class that toggles the preview image view visibility.
 */
internal class ImageVisibilitySetter(
    private val activity: CameraXLiveActivity
) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the image's layout space, so surrounding views don't
        // shift.
        activity.binding.previewImageView.visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }
}
