/*
 * Uploads the cached portrait bitmap as an OCR face image, then the given front bitmap as a
 * frontside image, skipping whichever is null.
 */
package app.scan2

import android.graphics.Bitmap
import app.scan.BitmapCache
import app.scan.model.ArtifactType

internal suspend fun CameraScanViewModel.frontImageTask(frontBitmap: Bitmap?) {
    // PORTRAIT
    var bitmap = BitmapCache.getInstance().portraitBitmap
    if (bitmap != null) {
        uploadImage(bitmap, ArtifactType.OCR_FACE_IMAGE)
    }

    // FRONT

    bitmap = frontBitmap
    if (bitmap != null) {
        uploadImage(bitmap, ArtifactType.FRONTSIDE_IMAGE)
    }
}
