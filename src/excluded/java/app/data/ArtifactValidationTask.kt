/*
 * Checks which image artifacts of a document verification are empty, collects one error code per
 * gap, and submits the verification through the view model with status 2 and the codes
 * comma-joined. Front and back images are always checked. The face-image code depends on whether
 * that image is required and on shared app state. NFC and liveness gaps count only when SdkConfig
 * enables them and AppState has not marked them skipped.
 */
package app.data

import app.core.AppState
import app.core.ArtifactType
import app.core.SdkConfig
import rentabex.verify.sdk.model.DocumentVerification

class ArtifactValidationTask(
    private val sessionId: String,
    private val requestId: String,
    private val verification: DocumentVerification, // Data class, not null
    private val viewModel: ScanDocumentViewModel) {

    suspend fun run() {
        // Codes are added in check order, and that order is kept in the joined string.
        val errors = ArrayList<String>()
        val artifacts = verification.artifacts

        if (artifacts.frontSideImage.isEmpty())
            errors.add("FRONTSIDE_IMAGE_ARTIFACTS_ERROR")
        if (artifacts.backSideImage.isEmpty())
            errors.add("BACKSIDE_IMAGE_ARTIFACTS_ERROR")

        if (artifacts.ocrFaceImage.isEmpty()) {
            val artifactType = ArtifactType.FRONTSIDE_IMAGE
            // A required OCR face image is reported by the reason it is missing
            if (ScanDocumentViewModel.requiredArtifacts.contains("ocrFaceImage")) {
                // A missing detected face is checked first, so it decides the code even when face
                // data was collected.
                if (AppState.Companion.getInstance().noFaceDetected) {
                    errors.add("OCR_FACE_IMAGE")
                    viewModel.logger.d("OCR face image missing due to face detection failure - no face found in document")
                } else if (viewModel.ocrFaceImagePart == null) {
                    errors.add("OCR_FACE_IMAGE")
                    viewModel.logger.d("OCR face image data was not collected")
                } else {
                    errors.add("FACE_IMAGE_ARTIFACTS_ERROR")
                    viewModel.logger.d("OCR face image missing due to upload failure")
                }
            } else {
                // An optional face image that is missing is still reported, but under the generic
                // code.
                errors.add("FACE_IMAGE_ARTIFACTS_ERROR")
            }
        }

        // The `debugEnabled != true` test passes when the flag is false and also when it is null.
        if ((artifacts.nfcFaceImage.isEmpty()) && (SdkConfig.nfcEnabled && SdkConfig.debugEnabled != true) && !AppState.Companion.getInstance().nfcSkipped)
            errors.add("NFC_ARTIFACTS_ERROR")

        if (artifacts.activeLivenessImage.isEmpty()  && !AppState.Companion.getInstance().livenessSkipped && SdkConfig.livenessFlowEnabled && SdkConfig.livenessEnabled )
            errors.add("ACTIVE_LIVENESS_ARTIFACTS_ERROR")
        if (artifacts.passiveLiveNessImage.isEmpty() && !AppState.Companion.getInstance().livenessSkipped && SdkConfig.livenessFlowEnabled && SdkConfig.locationEnabled )
            errors.add("PASSIVE_LIVENESS_ARTIFACTS_ERROR")

        // With no gaps this is an empty string and the verification is still submitted. Front and
        // NFC gaps give FRONTSIDE_IMAGE_ARTIFACTS_ERROR,NFC_ARTIFACTS_ERROR.
        val errorString = errors.joinToString(",")
        viewModel.submitVerificationSuspend(sessionId, requestId, verification.copy(status = 2, errors = errorString))
    }
}
