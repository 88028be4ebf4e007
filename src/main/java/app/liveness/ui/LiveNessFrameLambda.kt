package app.liveness.ui

import android.view.View
import androidx.camera.core.ImageProxy
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdkNew.R

// Runs face detection on one camera frame and routes it to the passive or active liveness step.
class LiveNessFrameLambda(
    private val activity: LiveNessActivity,
    private val bytes: ByteArray,
    private val proxy: ImageProxy,
) {

    companion object {
        fun startTimer(activity: LiveNessActivity) {
            if (activity.cameraReady) {
                return
            }

            // Start/reset countdown for capture window
            activity.countdownTimer?.cancel()
            activity.countdownTimer = LivenessCountDownTimer(
                activity, activity.countdownMillis
            ).start()

            activity.cameraReady = true
        }

        fun showPassiveUi(activity: LiveNessActivity) {
            if (activity.captureStarted) {
                val b = activity.binding
                val cover = b.cover
                cover.overlayColor = ColorParser.parseColorOrDefault(SdkConfig.theme.primaryColor)
                cover.invalidate()

                b.titleText.text = activity.getString(R.string.face_scanning)
                b.hintText.text = activity.getString(R.string.face_outside)

                b.guideView.visibility = View.VISIBLE
                b.hintText.visibility = View.VISIBLE
                b.progressView.visibility = View.GONE
                b.animationView.pauseAnimation()
            }
        }

        fun showFaceCheckUi(activity: LiveNessActivity) {
            if (activity.captureStarted) {
                val b = activity.binding
                val animation = b.animationView

                if (activity.currentAction == LiveNessStep.FACE_CHECK) {
                    animation.visibility = View.VISIBLE
                }

                b.guideView.visibility = View.GONE
                b.hintText.visibility = View.GONE
                b.progressView.visibility = View.GONE
            }
        }
    }

    fun process() {
        activity.isProcessingFrame = true
        activity.result = activity.engineWrappers.detect(
            bytes, activity.targetWidth, activity.targetHeight, activity.orientation
        )
        val btn = activity.result
        btn.threshold = activity.ratioThreshold

        activity.runOnUiThread { startTimer(activity) }

        activity.scaleX =
            (activity.coverWidth).toFloat() / activity.targetHeight
        activity.scaleY =
            (activity.coverHeight).toFloat() / activity.targetWidth
        val scaledRect = activity.scaleRect(
            btn.left, btn.top, btn.right, btn.bottom
        )
        btn.bounds = scaledRect

        activity.ping()
        if (activity.isFaceInsideCover(btn)) {
            activity.runOnUiThread { showPassiveUi(activity) }

            val b = activity.binding
            if (b.statusView.visibility != View.VISIBLE) {
                proxy.close()
            }
        } else {
            activity.runOnUiThread { showFaceCheckUi(activity) }
            if (btn.confidence >= 0.985f) {
                if (activity.isCaptureAllowed) {
                    activity.logger.log(
                        "onPreviewFrame: Face detected with confidence ${btn.confidence}"
                    )

                    when {
                        // Handle passive liveNess step, only once.
                        SdkConfig.isPassiveLivenessEnabled() && !activity.passiveCompleted -> {
                            activity.logger.log("onPreviewFrame: Handling passive liveness")
                            activity.handlePassiveFrame(proxy)
                        }

                        // Handle active liveness after the passive step.
                        SdkConfig.isActiveLivenessEnabled() && activity.passiveCompleted -> {
                            activity.logger.log("onPreviewFrame: Handling active liveness")
                            activity.handleFrame(proxy)
                        }

                        // Face detected in an unexpected state.
                        else -> {
                            activity.logger.log("onPreviewFrame: Unexpected state - closing imageProxy")
                            val b = activity.binding
                            if (b.statusView.visibility != View.VISIBLE) {
                                proxy.close()
                            }
                        }
                    }
                } else {
                    // Return the buffer when capture is not allowed.
                    val b = activity.binding
                    if (b.statusView.visibility != View.VISIBLE) {
                        proxy.close()
                    }
                }
            } else {
                // Low face confidence:
                val b = activity.binding
                if (b.statusView.visibility != View.VISIBLE) {
                    proxy.close()
                }
            }
        }

        // Final cleanup
        activity.isProcessingFrame = false
    }
}
