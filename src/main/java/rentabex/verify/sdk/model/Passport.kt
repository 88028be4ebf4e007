package rentabex.verify.sdk.model

import android.graphics.Bitmap
import java.security.PublicKey
import org.jmrtd.lds.icao.DG14File

/** What an e-passport chip read gives: MRZ details, images, extra data groups and keys. */
data class Passport(
    var personDetails: PersonDetails? = null,
    var additionalPersonDetails: AdditionalPersonDetails? = null,
    var additionalDocumentDetails: DocumentDetails? = null,
    var face: Bitmap? = null,
    var signature: Bitmap? = null,
    var dg14File: DG14File? = null,
    /** Outcome of the chip authentication checks, null until they ran. */
    var verificationStatus: String? = null,
    var rasPublicKey: PublicKey? = null,
    var ecdsaPublicKey: PublicKey? = null
) {
    /** The chip's MRZ (DG1) fields. */
    data class PersonDetails(
        var primaryIdentifier: String? = null,
        var secondaryIdentifier: String? = null,
        var documentNumber: String? = null,
        var nationality: String? = null,
        var issuingState: String? = null,
        var dateOfBirth: String? = null,
        var dateOfExpiry: String? = null,
        var gender: String? = null,
        var optionalData1: String? = null
    )

    /** The chip's additional document details (DG12). */
    data class DocumentDetails(
        var issuingAuthority: String? = null,
        var dateOfIssue: String? = null,
        var personalizationSystemSerialNumber: String? = null,
        var dateAndTimeOfPersonalization: String? = null
    )
}
