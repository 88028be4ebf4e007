/*
 * Receives the bitmap produced for one document side, called as a Kotlin function, and updates
 * shared state. A non-null bitmap is cached as the portrait and requests a capture through the
 * view model's ScanState. A null bitmap marks the crop as failed and closes the controller's
 * pending image on the UI thread.
 */
package app.scan

import android.graphics.Bitmap
import app.scan.model.AppConfig
import app.scan2.ScanState
import rentabex.verify.sdkNew.R

internal class BitmapResultHandler(private val ownerController: ScanController, private val side: String) :
    Function1<Bitmap?, Unit> {
    override fun invoke(bitmap: Bitmap?) {
        return onBitmapReady(bitmap)
    }

    fun onBitmapReady(bitmap: Bitmap?) {
        if (bitmap != null) {
            BitmapCache.getInstance().portraitBitmap = bitmap
            AppConfig.getInstance().cropFailed = false
            val capturedState: ScanState = ownerController.viewModel.state
            // Only the e-passport side clears isFrontReady, and the comparison ignores case.
            if (side.equals(ownerController.activity.getString(R.string.e_passport), true)) {
                capturedState.isFrontReady.value = false
            }
            capturedState.isCaptureRequested.value = true
            capturedState.isScanning.value = true
        } else {
            AppConfig.getInstance().cropFailed = true
            ownerController.activity.runOnUiThread { closeImageProxy(ownerController) }
        }
    }

    companion object {
        fun closeImageProxy(ownerController: ScanController) {
            ownerController.pendingImage?.close()
        }
    }
}
