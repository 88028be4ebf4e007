/*
 * Decodes stored image bytes into a bitmap and uploads it through the controller's view model as
 * the front-side artifact; bytes that fail to decode are silently skipped.
 */
package app.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.scan.model.ArtifactType
import app.scan2.CameraScanViewModel

internal class ImageDecodeTask(
    private val ownerController: ScanController,
    private val imageBytes: ByteArray
) {
    fun decode() {
        val viewModel: CameraScanViewModel = ownerController.viewModel

        val bitmap: Bitmap? = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

        bitmap?.let {
            viewModel.uploadImage(it, ArtifactType.FRONTSIDE_IMAGE)
        }
    }
}
