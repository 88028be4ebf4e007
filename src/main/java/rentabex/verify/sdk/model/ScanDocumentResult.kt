package rentabex.verify.sdk.model

/**
 * What the SDK hands back: the result of a verification, a fetched verification, an uploaded
 * artifact's file key, or an error.
 */
sealed class ScanDocumentResult {
    data class ScanDocumentResponse(
        val result: Boolean,
        val errorMessage: String,
        val verificationId: String
    ) : ScanDocumentResult()

    data class GetScanResultResponse(
        val success: Boolean,
        val message: String?,
        val data: ScanData?
    ) : ScanDocumentResult()

    data class FileKeyResult(val fileKey: String, val artifactType: String) : ScanDocumentResult()

    data class Error(val message: String) : ScanDocumentResult()
}
