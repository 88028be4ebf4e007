/*
 * Shows a given bitmap in the activity's liveness image view; a null bitmap is ignored and the
 * current image stays.
 */
package app.liveness.ui

import android.graphics.Bitmap
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LiveNessBitmapSetter(
    private val activity: SkipNfcLiveNessActivity
) : Function1<Bitmap?, Unit> {
    override fun invoke(bitmap: Bitmap?) {
        bitmap?.let {
            activity.binding.livenessImageView.setImageBitmap(bitmap)
        }
    }

}
