/*
 * Per camera frame, process detects the face, rescales its box to the cover view and picks a path:
 * face outside the cover, face inside but not usable, or face usable and passed to a liveness
 * handler. All state lives on the activity, and the companion helpers are posted to the UI thread
 * because they touch views. Each frame either hands imageProxy to a handler or closes it here,
 * unless the scan-fail layout is visible.
 */
package app.liveness.ui

import android.view.View
import androidx.camera.core.ImageProxy
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdkNew.R

// Runs face detection on one camera frame and routes it to the passive or active liveness step.
internal class LivenessFrameProcessor(
    private val activity: LiveNessActivity,
    private val nv21: ByteArray,
    private val imageProxy: ImageProxy?,
) {

    companion object {
        /**
         * Starts the capture countdown only on the first call; once cameraReady is set, every
         * later per-frame call returns at once.
         */
        fun startTimer(activity: LiveNessActivity) {
            if (activity.cameraReady) {
                return
            }

            // Start/reset countdown for capture window
            activity.countdownTimer?.cancel()
            // Any earlier timer is cancelled first, so two countdowns never run together.
            activity.countdownTimer = LivenessCountDownTimer(
                activity, activity.countdownMillis
            ).start()

            activity.cameraReady = true
        }

        /**
         * Acts only after capture has started: it tints the cover with the primary colour and
         * shows the face-outside hint with the guide.
         */
        fun showFaceOutsideUi(activity: LiveNessActivity) {
            if (activity.captureStarted) {
                val b = activity.binding
                val cover = b.coverView
                cover.overlayColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)
                cover.invalidate()

                b.txtTakeSelfie.text = activity.getString(R.string.face_scanning)
                b.hintText.text = activity.getString(R.string.face_outside)

                b.guideView.visibility = View.VISIBLE
                b.hintText.visibility = View.VISIBLE
                b.loadingView.visibility = View.GONE
                b.livenessAnimation.pauseAnimation()
            }
        }

        fun showFaceCheckUi(activity: LiveNessActivity) {
            if (activity.captureStarted) {
                val b = activity.binding
                val animation = b.livenessAnimation

                // The animation is shown only during the face-check prompt; other actions leave
                // its visibility unchanged.
                if (activity.currentAction == LivenessAction.FACE_CHECK) {
                    animation.visibility = View.VISIBLE
                }

                b.guideView.visibility = View.GONE
                b.hintText.visibility = View.GONE
                b.loadingView.visibility = View.GONE
            }
        }
    }

    fun process() {
        // engine must be set before this runs; the !! throws otherwise.
        activity.isProcessingFrame = true
        activity.result = activity.engine!!.detectFace(
            nv21, activity.targetWidth, activity.targetHeight, activity.orientation
        )
        val detection = activity.result
        detection.threshold = activity.ratioThreshold

        activity.runOnUiThread { startTimer(activity) }

        // Width is divided by target height and height by target width, so the frame axes are
        // swapped against the cover; for example, cover width 1080 over target height 480 gives
        // scaleX 2.25.
        activity.scaleX =
            (activity.coverWidth).toFloat() / activity.targetHeight
        activity.scaleY =
            (activity.coverHeight).toFloat() / activity.targetWidth
        val scaledRect = activity.scaleRect(
            detection.left, detection.top, detection.right, detection.bottom
        )
        detection.setBounds(scaledRect)

        activity.ping()
        // Outside the cover, no confidence check runs.
        if (activity.isFaceOutsideCover(detection)) {
            activity.runOnUiThread { showFaceOutsideUi(activity) }

            if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                imageProxy?.close()
            }
        } else {
            activity.runOnUiThread { showFaceCheckUi(activity) }
            // A frame needs confidence of at least 0.985 to be used.
            if (detection.confidence >= 0.985f) {
                if (activity.isCaptureAllowed) {
                    activity.logger.log(
                        "onPreviewFrame: Face detected with confidence ${detection.confidence}"
                    )

                    // Passive runs until passiveCompleted is set and active runs only after it, so
                    // with passive off and passiveCompleted false the frame falls to else.
                    when {
                        // Handle passive liveNess step, only once.
                        SdkConfig.passiveLivenessEnabled && !activity.passiveCompleted -> {
                            activity.logger.log("onPreviewFrame: Handling passive liveness")
                            // imageProxy is handed over and not closed here.
                            activity.handlePassiveFrame(imageProxy)
                        }

                        // Handle active liveness after the passive step.
                        SdkConfig.activeLivenessEnabled && activity.passiveCompleted -> {
                            activity.logger.log("onPreviewFrame: Handling active liveness")
                            activity.handleFrame(imageProxy)
                        }

                        // Face detected in an unexpected state.
                        else -> {
                            activity.logger.log("onPreviewFrame: Unexpected state - closing imageProxy")
                            if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                                imageProxy?.close()
                            }
                        }
                    }
                } else {
                    // Return the buffer when capture is not allowed.
                    if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                        imageProxy?.close()
                    }
                }
            } else {
                // Low face confidence:
                if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                    imageProxy?.close()
                }
            }
        }

        // Final cleanup
        activity.isProcessingFrame = false
    }
}
