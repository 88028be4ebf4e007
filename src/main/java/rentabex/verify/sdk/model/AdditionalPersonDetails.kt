package rentabex.verify.sdk.model

/** Holder details from an e-passport's additional-personal-details data group (DG11). */
data class AdditionalPersonDetails(
    var nameOfHolder: String? = null,
    var otherNames: List<String>? = null,
    var personalNumber: String? = null,
    var fullDateOfBirth: String? = null,
    var placeOfBirth: List<String>? = null,
    var permanentAddress: List<String>? = null,
    var telephone: String? = null,
    var profession: String? = null,
    var title: String? = null,
    var personalSummary: String? = null,
    var proofOfCitizenship: ByteArray? = null,
    var otherValidTDNumbers: List<String>? = null,
    var custodyInformation: String? = null,
    var tag: Int? = null,
    var tagPresenceList: List<Int>? = null
)
