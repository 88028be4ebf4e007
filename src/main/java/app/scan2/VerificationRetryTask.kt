/*
 * Gets the verification for one session and document submitted once the required artifact uploads
 * have produced file keys. Each pass of the loop waits while the owner view model reports uploads
 * in progress, then reads every artifact's file key from AppConfig and compares them with the
 * owner's required list. If none are missing, or if canProceedWithArtifacts allows it, the
 * verification is submitted with those keys. Otherwise the stored parts are re-uploaded and the
 * pass repeats, up to maxRetries counted attempts, before falling back to artifactValidation or
 * posting an error. The owner's isRetrying flag is raised for the whole run, is checked before
 * every pass, and is cleared on every exit.
 */
package app.scan2

import android.app.Application
import android.content.Context
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.TagLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

/**
 * Holds a single retry run for one session and document. The verification passed in is never
 * changed: each submit or validation call sends a copy of it whose artifacts are replaced with the
 * file keys read at that moment.
 */
class VerificationRetryTask(
    private val owner: ScanDocumentViewModel,
    private val sessionId: String,
    private val documentId: String,
    private val verification: DocumentVerification
) {
    /**
     * Operator invoke, so a caller runs the task with task() from a coroutine. Setting
     * owner.isRetrying to false from elsewhere stops the loop, but only at the top of the next
     * pass.
     */
    suspend operator fun invoke() {
        // The finally block resets this flag, so it is false after a normal return, after a caught
        // exception and after cancellation.
        owner.isRetrying = true
        try {
            // Wait for uploads and file keys, retrying uploads as needed
            var attempt = 0
            // The timings are read once, so changes to the owner's settings while the task runs do
            // not affect this run.
            val maxRetries = owner.maxRetries
            val retryDelayMillis = owner.retryDelayMillis
            val timeoutMillis = owner.timeoutMillis
            val pollIntervalMillis = owner.pollIntervalMillis
            var missingFileKeys: List<String> = emptyList()
            while (attempt < maxRetries && owner.isRetrying) {
                // A fixed 200 ms pause comes before every pass, including passes that only wait
                // for uploads.
                delay(200)
                TagLogger.log("Verification attempt ${attempt + 1} of $maxRetries")
                // Each pass reads this list once, so an upload that starts after the read is not
                // seen until the next pass.
                var uploadsInProgress = owner.uploadsInProgress.value
                if (uploadsInProgress.isNotEmpty()) {
                    // Waiting for uploads does not count as an attempt
                    TagLogger.log("Waiting for uploads to complete: $uploadsInProgress")
                    // Only attempt++ counts toward maxRetries. While uploads stay in progress, the
                    // loop keeps waiting and never uses up attempts.
                    delay(timeoutMillis)
                    continue
                }
                TagLogger.log("All uploads completed, checking file keys...")

                // Wait for FileKeyResult processing to complete before checking file keys
                TagLogger.log("Waiting ${pollIntervalMillis}ms for FileKeyResult processing to complete...")
                // The file key reads below happen only after this pause, once uploads report
                // finished.
                delay(pollIntervalMillis)
                TagLogger.log("FileKeyResult processing delay completed, checking file keys...")

                // Check fileKeys for required artifacts
                val appConfig = AppConfig.getInstance()
                // A null file key turns into an empty string, so the isEmpty check below treats
                // absent and empty keys the same way.
                val artifacts = Artifacts(
                    backSideImage = appConfig.fileKey(ArtifactType.BACKSIDE_IMAGE) ?: "",
                    frontSideImage = appConfig.fileKey(ArtifactType.FRONTSIDE_IMAGE) ?: "",
                    ocrFaceImage = appConfig.fileKey(ArtifactType.OCR_FACE_IMAGE) ?: "",
                    nfcFaceImage = appConfig.fileKey(ArtifactType.NFC_IMAGE) ?: "",
                    activeLivenessImage = appConfig.fileKey(ArtifactType.ACTIVE_LIVENESS_IMAGE) ?: "",
                    passiveLiveNessImage = appConfig.fileKey(ArtifactType.PASSIVE_LIVENESS_IMAGE) ?: ""
                )
                TagLogger.log("File key states: frontSideImage=${artifacts.frontSideImage}, ocrFaceImage=${artifacts.ocrFaceImage}, backSideImage=${artifacts.backSideImage}, nfcFaceImage=${artifacts.nfcFaceImage}, activeLiveness=${artifacts.activeLivenessImage}, passiveLiveness=${artifacts.passiveLiveNessImage}")

                // Collect the required artifacts that have no file key yet
                val requiredArtifacts = owner.requiredArtifacts.value
                TagLogger.log("states: currentRequired=$requiredArtifacts")
                
                val missing = mutableListOf<String>()
                // Example: required = [front, back], front key "k1" and back key null give missing
                // = [back]. A required name that matches none of the six types maps to "" and so
                // is always counted as missing.
                for (name in requiredArtifacts) {
                    val value = when (name) {
                        ArtifactType.BACKSIDE_IMAGE.value -> artifacts.backSideImage
                        ArtifactType.FRONTSIDE_IMAGE.value -> artifacts.frontSideImage
                        ArtifactType.OCR_FACE_IMAGE.value -> artifacts.ocrFaceImage
                        ArtifactType.NFC_IMAGE.value -> artifacts.nfcFaceImage
                        ArtifactType.ACTIVE_LIVENESS_IMAGE.value -> artifacts.activeLivenessImage
                        ArtifactType.PASSIVE_LIVENESS_IMAGE.value -> artifacts.passiveLiveNessImage
                        else -> ""
                    }
                    if (value.isEmpty()) {
                        missing.add(name)
                    }
                }
                TagLogger.log("states: missingFileKeys=$missing")
                // This is the only place in the loop where submission happens with every required
                // key present.
                if (missing.isEmpty()) {
                    TagLogger.log("All required artifacts have file keys present. Proceeding with verification submission.")
                    owner.submitVerification(sessionId, documentId, verification.copy(artifacts = artifacts))
                    missingFileKeys = missing
                    break
                }
                // Wait for file keys
                TagLogger.log("Missing file keys for artifacts: $missing. Retrying uploads.")
                // When canProceedWithArtifacts returns true, no re-upload takes place and the code
                // skips to the submission below with gaps left in the keys.
                if (!owner.canProceedWithArtifacts(missing)) {
                    // An Error result is posted on every pass that still lacks keys, before any
                    // re-upload and even when the loop goes on.
                    owner.scanResult.postValue(ScanDocumentResult.Error("Waiting for file keys: $missing"))
                    
                    // Retry upload for missing artifacts
                    var uploadRetried = false
                    TagLogger.log("File parts status - Front: ${owner.frontPart != null}, Back: ${owner.backPart != null}, OCR: ${owner.ocrPart != null}, Passive: ${owner.passivePart != null}, Active: ${owner.activePart != null}")
                    
                    if (missing.contains(ArtifactType.FRONTSIDE_IMAGE.value)) {
                        TagLogger.log("Retrying upload for missing front side image")
                        if (owner.frontPart != null) {
                            owner.uploadArtifact(sessionId, documentId, owner.frontPart!!, ArtifactType.FRONTSIDE_IMAGE.value)
                            uploadRetried = true
                        } else {
                            TagLogger.log("Front side image part is null - cannot retry")
                        }
                    }
                    if (missing.contains(ArtifactType.BACKSIDE_IMAGE.value)) {
                        TagLogger.log("Retrying upload for missing back side image")
                        if (owner.backPart != null) {
                            owner.uploadArtifact(sessionId, documentId, owner.backPart!!, ArtifactType.BACKSIDE_IMAGE.value)
                            uploadRetried = true
                        } else {
                            TagLogger.log("Back side image part is null - cannot retry")
                        }
                    }
                    if (missing.contains(ArtifactType.OCR_FACE_IMAGE.value)) {
                        TagLogger.log("Retrying upload for missing ocr face image")
                        // When face detection has failed, the OCR part is not re-uploaded even if
                        // it exists, so this artifact alone never sets uploadRetried.
                        if (AppConfig.getInstance().faceDetectionFailed) {
                            TagLogger.log("OCR face image part is null - cannot retry due to face detection failure")
                        } else {
                            if (owner.ocrPart != null) {
                                owner.uploadArtifact(sessionId, documentId, owner.ocrPart!!, ArtifactType.OCR_FACE_IMAGE.value)
                                uploadRetried = true
                            } else {
                                TagLogger.log("OCR face image part is null - cannot retry")
                            }
                        }
                    }
                    if (missing.contains(ArtifactType.PASSIVE_LIVENESS_IMAGE.value)) {
                        TagLogger.log("Retrying upload for missing passive image")
                        if (owner.passivePart != null) {
                            owner.uploadArtifact(sessionId, documentId, owner.passivePart!!, ArtifactType.PASSIVE_LIVENESS_IMAGE.value)
                            uploadRetried = true
                        } else {
                            TagLogger.log("Passive liveness image part is null - cannot retry")
                        }
                    }
                    if (missing.contains(ArtifactType.ACTIVE_LIVENESS_IMAGE.value)) {
                        TagLogger.log("Retrying upload for missing active image")
                        if (owner.activePart != null) {
                            owner.uploadArtifact(sessionId, documentId, owner.activePart!!, ArtifactType.ACTIVE_LIVENESS_IMAGE.value)
                            uploadRetried = true
                        } else {
                            TagLogger.log("Active liveness image part is null - cannot retry")
                        }
                    }
                    
                    // Example with maxRetries = 3: a pass with attempt = 2 and nothing to
                    // re-upload calls artifactValidation and breaks with attempt still 2. The
                    // check after the loop is then false and the success log runs.
                    if (!uploadRetried) {
                        TagLogger.log("No file parts available for retry. Missing artifacts: $missing")
                        // If we have no parts to retry and we're not at max retries, continue waiting
                        // Only call missingArtifactsVerification if we've exhausted all retries
                        if (attempt >= maxRetries -1) {
                            TagLogger.log("Max retries reached with missing artifacts: $missing. Calling missingArtifactsVerification.")
                            owner.artifactValidation(verification.copy(artifacts = artifacts), sessionId, documentId)
                            missingFileKeys = missing
                            break
                        }
                    }
                    
                    // Wait before next retry attempt
                    delay(retryDelayMillis)
                    missingFileKeys = missing
                    attempt++
                    continue
                }
                TagLogger.log("Proceeding with verification despite missing artifacts: $missing")
                // Proceed with verification even if some artifacts are missing
                owner.submitVerification(sessionId, documentId, verification.copy(artifacts = artifacts))
                missingFileKeys = missing
                break
            }
            // True only when the last attempt re-uploaded something and incremented attempt, or when
            // maxRetries is zero or less and the loop never ran. A loop stopped by isRetrying
            // turning false with attempt below maxRetries falls to the success log.
            if (attempt >= maxRetries) {
                // Reached after a pass that used up the last attempt, or when the loop never ran.
                TagLogger.log("Max retries reached. Missing file keys: $missingFileKeys")
                // A non-empty list here means the final pass still lacked keys after re-uploading
                // at least one part.
                if (missingFileKeys.isNotEmpty()) {
                    TagLogger.log("Max retries reached with missing artifacts: $missingFileKeys. Calling missingArtifactsVerification.")
                    val appConfig = AppConfig.getInstance()
                    // The keys are read again because the uploads retried in the last pass may
                    // have delivered keys during the last retry delay.
                    val artifacts = Artifacts(
                        backSideImage = appConfig.fileKey(ArtifactType.BACKSIDE_IMAGE) ?: "",
                        frontSideImage = appConfig.fileKey(ArtifactType.FRONTSIDE_IMAGE) ?: "",
                        ocrFaceImage = appConfig.fileKey(ArtifactType.OCR_FACE_IMAGE) ?: "",
                        nfcFaceImage = appConfig.fileKey(ArtifactType.NFC_IMAGE) ?: "",
                        activeLivenessImage = appConfig.fileKey(ArtifactType.ACTIVE_LIVENESS_IMAGE) ?: "",
                        passiveLiveNessImage = appConfig.fileKey(ArtifactType.PASSIVE_LIVENESS_IMAGE) ?: ""
                    )
                    owner.artifactValidation(verification.copy(artifacts = artifacts), sessionId, documentId)
                } else {
                    // No missing file keys were recorded; post an error result
                    val errorMessage = if (AppConfig.getInstance().faceDetectionFailed && 
                                         missingFileKeys.contains(ArtifactType.OCR_FACE_IMAGE.value)) {
                        "Face detection failed - cannot upload OCR face image"
                    } else {
                        "Max retries reached - missing artifacts: $missingFileKeys"
                    }
                    TagLogger.log("Max retries reached, posting error: $errorMessage")
                    // A ScanDocumentResponse with false and the message is posted, rather than an
                    // Error result.
                    owner.scanResult.postValue(ScanDocumentResult.ScanDocumentResponse(false, errorMessage, ""))
                }
            } else {
                TagLogger.log("Verification retry logic completed successfully")
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: Exception) {
            TagLogger.log("Verification submission failed with exception: ${t.message}")
            owner.scanResult.postValue(ScanDocumentResult.Error(owner.application.getString(R.string.verification_failed) + ": ${t.message}"))
        } finally {
            // Clearing the flag here lets later code see that no retry run is active, whatever way
            // the run ended.
            owner.isRetrying = false
        }
    }
}
