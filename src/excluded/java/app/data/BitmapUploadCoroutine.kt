/*
 * Forwards an optional bitmap to the processor as the backside image; a null bitmap uploads
 * nothing.
 */
package app.data

import android.graphics.Bitmap
import app.core.ArtifactType

class BitmapUploadCoroutine(
    private val processor: CameraScanViewModel,
    private val image: Bitmap?,
) {

    fun run() {
        image?.let { backsideBitmap ->
            processor.uploadImage(backsideBitmap, ArtifactType.BACKSIDE_IMAGE)
        }
    }
}
