/*
 * Runs ML Kit face detection on one bitmap and routes the outcome to a handler. Successes go
 * through FaceCropCallback for cropping, while detection failures and setup errors deliver null.
 */
package app.scan

import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

internal object FaceDetectionUtil {

    fun detectFace(
        idCardBitmap: Bitmap,

        onComplete: BitmapResultHandler
    ) {

        try {
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .build()


            // A new detector is built for each call and closed in the completion listener, which
            // runs after either the success or the failure listener.
            val detector = FaceDetection.getClient(options)


            // Rotation 0 means the bitmap is taken as already upright.
            val image = InputImage.fromBitmap(idCardBitmap, 0)


            val callback = FaceCropCallback(idCardBitmap, onComplete)


            detector.process(image)
                .addOnSuccessListener(callback)
                .addOnFailureListener { exception ->
                    Log.e("FaceDetectionUtil", "Face detection failed", exception)
                    onComplete(null)
                }
                .addOnCompleteListener {

                    detector.close()
                }
        } catch (e: Exception) {
            Log.e("FaceDetectionUtil", "Error initializing face detector", e)
            onComplete(null)
        }
    }
}
