/*
 * Wraps a face detector and a liveness model, both loaded from the app assets. detectFace finds
 * faces in a YUV frame and scores only the first box for liveness. That score becomes the result's
 * confidence. release destroys both models.
 */
package face

import android.content.res.AssetManager
import android.util.Log
import rentabex.mv.engine.FaceDetectors
import rentabex.mv.engine.Lives

class FaceEngine(private val assetManager: AssetManager) {

    private val faceDetectors = FaceDetectors()
    private val lives = Lives()

    fun loadModels(): Boolean {
        // && short-circuits here. If the detector returns nonzero, the liveness model is never
        // loaded and the method returns false.
        return faceDetectors.loadModel(assetManager) == 0 && lives.loadModel(assetManager) == 0
    }

    fun release() {
        faceDetectors.destroy()
        lives.destroy()
    }

    fun detectFace(yuv: ByteArray, width: Int, height: Int, rotation: Int): DetectionResult {
        val boxes = faceDetectors.detect(yuv, width, height, rotation)
        Log.d("TAG", "detectAndCropFace:box $boxes")

        if (boxes.isNotEmpty()) {
            val startTime = System.currentTimeMillis()
            val box = boxes[0]
            // Overwrites the detector's confidence on the box, so DetectionResult.confidence holds
            // the liveness score.
            box.confidence = lives.detectLiveness(yuv, width, height, rotation, box)
            val endTime = System.currentTimeMillis()
            return DetectionResult(box, endTime - startTime)
        }
        // When no face is found, every edge and the confidence are 0 and hasFace is false.
        return DetectionResult()
    }
}
