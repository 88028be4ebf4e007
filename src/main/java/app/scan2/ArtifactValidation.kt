/*
 * Checks which expected image artifacts a document verification lacks and submits the verification
 * with those gaps recorded. Each missing artifact adds one error code. The face, NFC and liveness
 * checks also read flags from AppConfig and SdkConfig, so those flags must be set before this
 * runs.
 */
package app.scan2

import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import rentabex.verify.sdk.model.DocumentVerification

suspend fun ScanDocumentViewModel.artifactValidation(
    verification: DocumentVerification,
    issuer: String,
    documentType: String
) {
    val artifacts = verification.artifacts
    val missing = buildList {
        if (artifacts.frontSideImage.isEmpty()) add("FRONTSIDE_IMAGE_ARTIFACTS_ERROR")
        if (artifacts.backSideImage.isEmpty()) add("BACKSIDE_IMAGE_ARTIFACTS_ERROR")
        // The error code depends on the AppConfig flag: a face detection failure gives
        // OCR_FACE_IMAGE, otherwise the generic face artifact error.
        if (artifacts.ocrFaceImage.isEmpty()) {
            if (AppConfig.getInstance().faceDetectionFailed) {
                add("OCR_FACE_IMAGE")
                logger.log("OCR face image missing due to face detection failure")
            } else {
                add("FACE_IMAGE_ARTIFACTS_ERROR")
                logger.log("OCR face image missing due to upload failure")
            }
        }
        // NFC counts as missing only when enabled, not flagged unavailable and not skipped.
        if (artifacts.nfcFaceImage.isEmpty() && SdkConfig.nfcEnabled && !AppConfig.getInstance().nfcUnavailable && !AppConfig.getInstance().nfcSkipped) {
            add("NFC_ARTIFACTS_ERROR")
        }
        if (artifacts.activeLivenessImage.isEmpty() && !AppConfig.getInstance().livenessSkipped && SdkConfig.activeLivenessEnabled) {
            add("ACTIVE_LIVENESS_ARTIFACTS_ERROR")
        }
        if (artifacts.passiveLiveNessImage.isEmpty() && !AppConfig.getInstance().livenessSkipped && SdkConfig.passiveLivenessEnabled) {
            add("PASSIVE_LIVENESS_ARTIFACTS_ERROR")
        }
    }

    // Status is set to 2 whatever the list holds; with front and back images missing, statusNote
    // becomes FRONTSIDE_IMAGE_ARTIFACTS_ERROR,BACKSIDE_IMAGE_ARTIFACTS_ERROR.
    val verificationWithErrors =
        verification.copy(status = 2, statusNote = missing.joinToString(",")) // This is the final verification object

    submitVerification(issuer, documentType, verificationWithErrors)
}
