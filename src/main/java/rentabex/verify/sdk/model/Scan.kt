package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Fields read from the document by camera (MRZ lines joined by "\n"; dates ISO). */
data class Scan(
    @SerializedName("mrz") val mrz: String? = null,
    @SerializedName("mrz_string") val mrzString: String? = null,
    @SerializedName("passport_number") val passportNumber: String? = null,
    @SerializedName("date_of_expiry") val dateOfExpiry: String? = null,
    @SerializedName("date_of_birth") val dateOfBirth: String? = null,
    @SerializedName("given_name") val givenName: String? = null,
    @SerializedName("issuing_country") val issuingCountry: String? = null,
    @SerializedName("nationality") val nationality: String? = null,
    @SerializedName("personal_number") val personalNumber: String? = null,
    @SerializedName("sex") val sex: String? = null
)
