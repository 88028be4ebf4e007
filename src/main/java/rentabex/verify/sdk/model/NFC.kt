package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Data read from the document's chip (e-passport or ID card data groups). Callers build it by
 * name or by position (33 values), so the order below is fixed; unread fields stay null.
 */
data class NFC(
    @SerializedName("mrz") val mrz: String? = null,
    @SerializedName("passport_number") val passportNumber: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("other_name") val otherName: String? = null,
    @SerializedName("nationality") val nationality: String? = null,
    @SerializedName("profession") val profession: String? = null,
    @SerializedName("custody_information") val custodyInformation: String? = null,
    @SerializedName("other_valid_td_number") val otherValidTdNumber: String? = null,
    @SerializedName("name_of_holder_in_other_script") val nameOfHolderInOtherScript: String? = null,
    @SerializedName("holder_father_mother_name") val holderFatherMotherName: String? = null,
    @SerializedName("valid_until") val validUntil: String? = null,
    @SerializedName("date_of_issue") val dateOfIssue: String? = null,
    @SerializedName("date_of_expiry") val dateOfExpiry: String? = null,
    @SerializedName("date_of_issue_nic") val dateOfIssueNIC: String? = null,
    @SerializedName("other_license_number") val otherLicenseNumber: String? = null,
    @SerializedName("issuing_jurisdiction") val issuingJurisdiction: String? = null,
    @SerializedName("card_number") val cardNumber: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("personal_summary") val personalSummary: String? = null,
    @SerializedName("document_code") val documentCode: String? = null,
    @SerializedName("document_type") val documentType: String? = null,
    @SerializedName("issuing_country") val issuingCountry: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("date_of_birth") val dateOfBirth: String? = null,
    @SerializedName("document_number") val documentNumber: String? = null,
    @SerializedName("gender") val gender: String? = null,
    @SerializedName("place_of_birth") val placeOfBirth: String? = null,
    @SerializedName("permanent_address") val permanentAddress: String? = null,
    @SerializedName("telephone") val telephone: String? = null,
    @SerializedName("name_of_holder") val nameOfHolder: String? = null,
    @SerializedName("issuing_authority") val issuingAuthority: String? = null,
    @SerializedName("personal_number") val personalNumber: String? = null
)
