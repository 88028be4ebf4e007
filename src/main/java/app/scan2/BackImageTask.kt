/*
 * Uploads the cached portrait bitmap as an OCR face image, then the given back bitmap as a
 * backside image, skipping whichever is null.
 */
package app.scan2

import android.graphics.Bitmap
import app.scan.BitmapCache
import app.scan.model.ArtifactType

internal suspend fun CameraScanViewModel.backImageTask(backBitmap: Bitmap?) {
    // PORTRAIT
    var bitmap = BitmapCache.getInstance().portraitBitmap
    if (bitmap != null) {
        uploadImage(bitmap, ArtifactType.OCR_FACE_IMAGE)
    }

    // BACK

    bitmap = backBitmap
    if (bitmap != null) {
        uploadImage(bitmap, ArtifactType.BACKSIDE_IMAGE)
    }
}
