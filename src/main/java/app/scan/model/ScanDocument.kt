package app.scan.model

import rentabex.verify.sdk.model.VerificationResultData

/**
 * The document fields the camera scan read and the NFC step needs for its access key: document
 * number, birth date and expiry date (YYMMDD as printed in the MRZ).
 */
class ScanDocument(
    var responseData: VerificationResultData?,
    var dateOfBirth: String?,
    var expiryDate: String?,
    var documentNo: String?
) {
    fun clearDocument() {
        responseData = null
    }

    companion object {
        @JvmField
        var instance: ScanDocument? = null

        private val provider = VerificationResultProvider()

        @JvmStatic
        fun getInstance(): ScanDocument = provider.getInstance()

        fun create(): ScanDocument = getInstance()
    }
}
