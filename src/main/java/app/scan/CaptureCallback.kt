/*
 * Handles each CameraX still capture for the scan controller. The captured ImageProxy is turned
 * into an upright bitmap through ML Kit, using the frame's rotation. In e-passport mode that
 * bitmap is handed to the controller for cropping. Otherwise it is JPEG-encoded and sent to the
 * front or back handler, depending on whether front image bytes are already stored in AppConfig.
 * Conversion errors are printed and dropped.
 */
package app.scan

import android.graphics.Bitmap
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import java.io.ByteArrayOutputStream
import java.util.Objects
import app.scan.model.AppConfig
import rentabex.verify.sdkNew.R

internal class CaptureCallback(
    private val ownerController: ScanController
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        // The animation is capped at frame 80 on every capture, even one whose media image later
        // turns out to be null.
        ownerController.binding.animationView.setMaxFrame(80)
        super.onCaptureSuccess(image)

        // requireNonNull throws if no document type has been set, before any image is handled.
        if (Objects.requireNonNull(ownerController.viewModel.state.documentType.value)
                .equals(ownerController.activity.getString(R.string.e_passport), true)
        ) {
            // rotated bitmap for passport mode
            val mediaImage: Image = image.image ?: run { image.close(); return }
            val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)

            try {
                val bitmap = ImageConvertUtils
                    .getInstance()
                    .convertToUpRightBitmap(inputImage)

                ownerController.croppedBitmap = bitmap
                ownerController.finalizeCrop()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // upright bitmap for the other document types
            val mediaImage: Image = image.image ?: run { image.close(); return }
            val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)

            try {
                val bitmap = ImageConvertUtils
                    .getInstance()
                    .convertToUpRightBitmap(inputImage)

                val outputStream = ByteArrayOutputStream()
                // Quality 100 encodes at full JPEG quality. The bitmap is recycled right after, so
                // only the encoded bytes in outputStream remain.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

                bitmap.recycle()
                // The first capture (no front image stored yet) goes to onCaptureSuccess; the
                // next one is the back side and goes to saveAndNotify.
                if (AppConfig.getInstance().frontImageBytes == null) {
                    ownerController.onCaptureSuccess(outputStream)
                    return
                } else {
                    ownerController.saveAndNotify(outputStream)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
