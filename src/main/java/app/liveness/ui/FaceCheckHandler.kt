package app.liveness.ui

import com.google.mlkit.vision.face.Face
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Callback for face detection results.
 * Checks the first detected face against the current liveness action
 * (model confidence, head angle, eye open and smiling probabilities).
 *
 * @param activity The LiveNessActivity instance.
 */
internal class FaceCheckHandler(private val activity: LiveNessActivity) : (List<Face>) -> Unit {
    override fun invoke(faces: List<Face>) {
        // An empty list is a no-op; no action is marked.
        if (faces.isEmpty()) return

        // Only the first face (index 0) is checked.
        val face = faces[0]

        // Action specific checks
        when (activity.currentAction) {
            LivenessAction.FACE_CHECK -> {
                // Use the faceCheck model prediction
                val result = activity.result
                // Uses the activity's model result, not the detected face; 0.985 itself passes.
                if (result.confidence >= 0.985f) {
                    activity.actionResults[LivenessAction.FACE_CHECK] = true
                    activity.checkAllActionsDone()
                }
            }
            LivenessAction.TURN_HEAD_LEFT -> {
                // Yaw must exceed 30 degrees; exactly 30 does not count.
                if (face.headEulerAngleY > 30) {
                    activity.actionResults[LivenessAction.TURN_HEAD_LEFT] = true
                    activity.checkAllActionsDone()
                }
            }
            LivenessAction.TURN_HEAD_RIGHT -> {
                // Mirror of the left turn: yaw must be below -30 degrees.
                if (face.headEulerAngleY < -30) {
                    activity.actionResults[LivenessAction.TURN_HEAD_RIGHT] = true
                    activity.checkAllActionsDone()
                }
            }
            LivenessAction.BLINK -> {
                val leftEyeOpen = face.leftEyeOpenProbability
                val rightEyeOpen = face.rightEyeOpenProbability
                // ML Kit gives null eye probabilities when classification is off; then a blink
                // never passes.
                if (leftEyeOpen != null && rightEyeOpen != null) {
                    // Both eyes must be nearly closed in the same frame.
                    if (leftEyeOpen < 0.1 && rightEyeOpen < 0.1) {
                        activity.actionResults[LivenessAction.BLINK] = true
                        activity.checkAllActionsDone()
                    }
                }
            }
            LivenessAction.SMILE -> {
                val smilingValue = face.smilingProbability
                // A null smile probability never passes; 0.8 itself does not count.
                if (smilingValue != null && smilingValue > 0.8) {
                    activity.actionResults[LivenessAction.SMILE] = true
                    activity.logger.log("checkForSmile: Smile detected, capturing image")

                    // Capture and score go through checkAllActionsDone, whose captureComplete
                    // guard keeps a second smiling frame from capturing again.
                    activity.checkAllActionsDone()
                }
            }
            else -> {}
        }
    }

}
