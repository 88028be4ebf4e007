/*
 * Turns ML Kit face results into a padded crop of the source bitmap and passes the crop, or null
 * on failure, to the result handler. It picks one face, grows its bounding box by a
 * percentage-based padding with a minimum, clamps the box to the image, logs how much padding the
 * edges took away, and cuts the bitmap. Empty results, boxes of zero or negative size, crops that
 * collapse after clamping and thrown exceptions all end in a null result.
 */
package app.scan

import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.face.Face

/**
 * As a function type, an instance can be passed straight to addOnSuccessListener; source must be
 * the bitmap the faces were detected in, since the box coordinates are applied to it.
 */
internal class FaceCropCallback(
    private val source: Bitmap,
    private val callback: BitmapResultHandler
) : (List<Face>) -> Unit {

    override fun invoke(faces: List<Face>) {
        processFaces(faces)
    }

    private fun processFaces(faces: List<Face>) {

        if (faces.isEmpty()) {
            Log.w("FaceDetectionUtil", "No faces detected in the image")
            callback.invoke(null)
            return
        }

        try {

            Log.d(
                "FaceDetectionUtil",
                "Detected ${faces.size} faces in ${source.width}x${source.height} image"
            )


            // Only exactly two faces trigger a size comparison; with one face or three or more,
            // the first face in the list is used. Example: areas 10000 and 18000 select the second
            // face, and equal areas keep the first because the comparison is strict.
            val targetFace = if (faces.size == 2) {
                Log.d("FaceDetectionUtil", "Found 2 faces, selecting the largest one")

                var bestFace: Face? = null
                var maxArea = 0

                for (face in faces) {
                    val bbox = face.boundingBox
                    val area = bbox.width() * bbox.height()
                    Log.d("FaceDetectionUtil", "Face area: $area, bounds: $bbox")

                    if (bestFace == null || maxArea < area) {
                        maxArea = area
                        bestFace = face
                    }
                }

                if (bestFace == null) {
                    Log.w("FaceDetectionUtil", "No valid face found, using fallback")
                    faces[0]
                } else {
                    bestFace
                }
            } else {
                faces[0]
            }


            val boundingBox = targetFace.boundingBox
            Log.d("FaceDetectionUtil", "Selected face bounds: $boundingBox")


            // Share of the image covered by the face, used only for logging: a 200x250 box in a
            // 1000x800 image gives 50000 / 800000 = 0.0625.
            val faceAreaRatio =
                (boundingBox.width() * boundingBox.height()).toFloat() / (source.width * source.height)
            Log.d(
                "FaceDetectionUtil",
                "Face size ratio: ${String.format("%.4f", faceAreaRatio)} (${boundingBox.width()}x${boundingBox.height()})"
            )


            // Padding is 20% of each box side but at least 15 px: a 200x250 box gets 40x50, while
            // a 50x60 box gets 15x15 because 10 and 12 fall below the minimum.
            val paddingPercentage = 0.20f

            val minPadding = 15
            val horizontalPadding = maxOf(
                (boundingBox.width() * paddingPercentage).toInt(),
                minPadding
            )
            val verticalPadding = maxOf(
                (boundingBox.height() * paddingPercentage).toInt(),
                minPadding
            )

            Log.d(
                "FaceDetectionUtil",
                "Padding: ${horizontalPadding}x${verticalPadding} pixels " +
                        "(${
                            String.format(
                                "%.1f",
                                (horizontalPadding.toFloat() / boundingBox.width() * 100)
                            )
                        }% x " +
                        "${
                            String.format(
                                "%.1f",
                                (verticalPadding.toFloat() / boundingBox.height() * 100)
                            )
                        }%)"
            )

            // Boxes with no positive width or height are rejected before any crop coordinates are
            // built.
            if (boundingBox.width() <= 0 || boundingBox.height() <= 0) {
                Log.w("FaceDetectionUtil", "Invalid face bounds detected")
                callback.invoke(null)
                return
            }

            var croppingLeft = boundingBox.left - horizontalPadding
            var croppingTop = boundingBox.top - verticalPadding
            var croppingRight = boundingBox.right + horizontalPadding
            var croppingBottom = boundingBox.bottom + verticalPadding


            // Clamping keeps the crop inside the bitmap, because createBitmap throws for an area
            // out of range; the unclamped values are kept only to report lost padding below.
            val boundedLeft = maxOf(0, croppingLeft)
            val boundedTop = maxOf(0, croppingTop)
            val boundedRight = minOf(source.width, croppingRight)
            val boundedBottom = minOf(source.height, croppingBottom)


            if (croppingLeft < 0) {
                Log.w(
                    "FaceDetectionUtil",
                    "Face near LEFT edge! Lost ${Math.abs(croppingLeft)} pixels of left padding"
                )
            }
            if (croppingTop < 0) {
                Log.w(
                    "FaceDetectionUtil",
                    "Face near TOP edge! Lost ${Math.abs(croppingTop)} pixels of top padding"
                )
            }
            if (croppingRight > source.width) {
                Log.w(
                    "FaceDetectionUtil",
                    "Face near RIGHT edge! Lost ${croppingRight - source.width} pixels of right padding"
                )
            }
            if (croppingBottom > source.height) {
                Log.w(
                    "FaceDetectionUtil",
                    "Face near BOTTOM edge! Lost ${croppingBottom - source.height} pixels of bottom padding"
                )
            }


            // Margins run from the face box to the clamped crop edges: a face at left 30 with
            // padding 40 gives croppingLeft -10, boundedLeft 0 and a left margin of 30.
            val actualMarginLeft = boundingBox.left - boundedLeft
            val actualMarginTop = boundingBox.top - boundedTop
            val actualMarginRight = boundedRight - boundingBox.right
            val actualMarginBottom = boundedBottom - boundingBox.bottom


            Log.d(
                "FaceDetectionUtil", "Actual margins: L:${actualMarginLeft} " +
                        "T:${actualMarginTop} " +
                        "R:${actualMarginRight} " +
                        "B:${actualMarginBottom}"
            )


            // A margin under 5 px only raises a warning; the crop still goes ahead.
            val minRequiredMargin = 5
            if (actualMarginLeft < minRequiredMargin ||
                actualMarginTop < minRequiredMargin ||
                actualMarginRight < minRequiredMargin ||
                actualMarginBottom < minRequiredMargin
            ) {
                Log.w("FaceDetectionUtil", "POTENTIAL HALF-FACE RISK: Insufficient margins detected!")
            }

            // Clamping can cross the edges when the box lies outside the image, so an empty or
            // inverted crop is turned into null here instead of reaching createBitmap.
            if (boundedRight > boundedLeft && boundedBottom > boundedTop) {
                val width = boundedRight - boundedLeft
                val height = boundedBottom - boundedTop

                // Width and height are positive here and the rectangle fits inside source, as
                // createBitmap requires.
                val result = Bitmap.createBitmap(source, boundedLeft, boundedTop, width, height)
                Log.d(
                    "FaceDetectionUtil",
                    "Successfully cropped face: ${width}x${height} from ${source.width}x${source.height}"
                )
                callback.invoke(result)
            } else {
                Log.e("FaceDetectionUtil", "Invalid crop dimensions after boundary adjustment")
                callback.invoke(null)
            }
        } catch (e: Exception) {
            Log.e("FaceDetectionUtil", "Error processing face detection results", e)
            callback.invoke(null)
        }
    }
}
