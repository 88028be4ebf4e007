/*
 * Advances a liveness check by one step per detection frame. Each call reads only the first
 * detected face and picks the test for the activity's current step. On a pass, it marks that step
 * in completedSteps and calls onStepCompleted to move the flow on. Frames with no face, and steps
 * not listed, do nothing.
 */
package app.ui

import com.google.mlkit.vision.face.Face
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Handle face detection results from ML Kit face detector.
 *
 * Dispatches based on current liveness step:
 * - IDLE: Initialize face check
 * - FACE_CHECK: Check if recognition confidence is at least 0.985
 * - TURN_HEAD_LEFT: Check if head turned left >30°
 * - TURN_HEAD_RIGHT: Check if head turned right >30°
 * - BLINK: Check if eyes closed (both <0.1)
 * - SMILE: Check if smiling (>0.8)
 */
class FaceDetectionHandler(private val activity: LiveNessActivity) : (List<Face>) -> Unit {
    /**
     * A failed test just returns, so the same step is tried again on every later frame until it
     * passes.
     */
    override fun invoke(faces: List<Face>) {
        if (faces.isNotEmpty()) {
            val face = faces[0]
            when (activity.currentStep) {
                LivenessStep.IDLE -> {
                    // IDLE starts the face check only while faceCheckDone is false, so later IDLE
                    // frames are ignored.
                    if (!activity.faceCheckDone) {
                        activity.startFaceCheck()
                        activity.showCurrentStep()
                    }
                }
                LivenessStep.FACE_CHECK -> {
                    // This test reads the activity's result rather than the face, so 0.985 passes
                    // and 0.984 does not.
                    if (activity.result.confidence >= 0.985f) {
                        activity.completedSteps[LivenessStep.FACE_CHECK] = true
                        activity.onStepCompleted()
                    }
                }
                LivenessStep.TURN_HEAD_LEFT -> {
                    if (face.headEulerAngleY > 30f) {
                        activity.completedSteps[LivenessStep.TURN_HEAD_LEFT] = true
                        activity.onStepCompleted()
                    }
                }
                LivenessStep.TURN_HEAD_RIGHT -> {
                    // This mirrors the left test with the opposite sign, so a yaw of exactly -30
                    // does not pass.
                    if (face.headEulerAngleY < -30f) {
                        activity.completedSteps[LivenessStep.TURN_HEAD_RIGHT] = true
                        activity.onStepCompleted()
                    }
                }

                LivenessStep.BLINK -> {
                    // A null eye probability skips the frame. Both eyes must be below 0.1 in the
                    // same frame, so values of 0.05 and 0.2 fail.
                    if (face.leftEyeOpenProbability != null && face.rightEyeOpenProbability != null) {
                        val eyesClosed =
                            (face.leftEyeOpenProbability!! < 0.1) && (face.rightEyeOpenProbability!! < 0.1)
                        if (eyesClosed) {
                            activity.completedSteps[LivenessStep.BLINK] = true
                            activity.onStepCompleted()
                        }
                    }
                }

                LivenessStep.SMILE -> {
                    if (face.smilingProbability != null) {
                        // The check is strictly greater than, so a score of exactly 0.8 does not
                        // count.
                        if (face.smilingProbability!! > 0.8) {
                            activity.completedSteps[LivenessStep.SMILE] = true
                            activity.onStepCompleted()
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
