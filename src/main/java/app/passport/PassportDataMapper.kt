/*
 * Turns a chip read result into the shared verification request. onProgress only forwards progress
 * values to the owner's state holder. onResult builds a ScannedDocument from the chip's person
 * details, picks the document type from the MRZInfo given at construction, and fills the optional
 * person and document groups. It writes into owner.verificationRequest and the AppConfig
 * singleton, which is shared state that other code may read.
 */
package app.passport

import app.scan.model.AppConfig
import app.scan.model.ResultCallback
import app.scan.model.ScannedDocument
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.Passport
import rentabex.verify.sdk.model.Passport.DocumentDetails
import org.jmrtd.lds.icao.MRZInfo

/**
 * Fills owner.verificationRequest from the chip result, then keeps it for the verification and shows
 * loading.
 */
class PassportDataMapper(
    private val owner: NfcPassportReader,
    private val mrzInfo: MRZInfo
) : ResultCallback {

    override fun onProgress(progress: Int?) {
        // A null progress throws here. postValue queues the update on the LiveData, so this can be
        // called from a thread other than the main one.
        owner.stateHolder.progressPercent.postValue(progress!!)
    }

    override fun onResult(passportData: Passport?) {
        var type = DocumentType.OTHER
        val scannedDocument = ScannedDocument()
        val person = AdditionalPersonDetails()
        val document = DocumentDetails()

        // A null result throws before any field of verificationRequest is touched.
        passportData!!

        // MRZ fillers become spaces and the ends are trimmed, so "SMITH<<" gives "SMITH" and
        // "DE<LA<" gives "DE LA". A missing person details block or identifier throws here.
        val surname = passportData.personDetails!!.primaryIdentifier!!
            .replace("<", " ")
            .trim { it <= ' ' }

        val givenNames = passportData.personDetails!!.secondaryIdentifier!!
            .replace("<", " ")
            .trim { it <= ' ' }
        scannedDocument.documentNumber = passportData.personDetails!!.documentNumber
        scannedDocument.surname = surname
        scannedDocument.givenNames = givenNames
        scannedDocument.nationality = passportData.personDetails!!.nationality
        // Dates are converted only when present; a missing date leaves the field null rather than
        // failing.
        scannedDocument.dateOfBirth = passportData.personDetails!!.dateOfBirth?.let { AppConfig.getInstance().toIsoDate(it) }
        scannedDocument.expiryDate = passportData.personDetails!!.dateOfExpiry?.let { AppConfig.getInstance().toIsoDate(it) }
        scannedDocument.sex = passportData.personDetails!!.gender

        // A missing verification status throws, so nothing reaches verificationRequest in that case.
        passportData.verificationStatus!!

        // The type comes from the MRZ used to open the chip, not from the chip data: "I" maps to
        // OMAN_ID, "P" to INTERNATIONAL_PASSPORT, and any other code stays OTHER.
        if ("I" == mrzInfo.documentCode) {
            type = DocumentType.OMAN_ID
        } else if ("P" == mrzInfo.documentCode) {
            type = DocumentType.INTERNATIONAL_PASSPORT
        }
        scannedDocument.photo = passportData.face

        if (passportData.additionalPersonDetails !== null) {
            person.custodyInformation =
                passportData.additionalPersonDetails!!.custodyInformation
            // If this group exists but has no holder name, this throws. Every "null " substring is
            // removed, so "null JOHN" becomes "JOHN".
            person.nameOfHolder = passportData.additionalPersonDetails!!.nameOfHolder!!
                .replace("null ", "")
            person.fullDateOfBirth =
                passportData.additionalPersonDetails!!.fullDateOfBirth?.let { AppConfig.getInstance().toIsoDate(it) }
            person.otherNames = passportData.additionalPersonDetails!!.otherNames
            person.otherValidTDNumbers =
                passportData.additionalPersonDetails!!.otherValidTDNumbers
            person.permanentAddress =
                passportData.additionalPersonDetails!!.permanentAddress
            person.personalNumber =
                passportData.additionalPersonDetails!!.personalNumber
            person.personalSummary =
                passportData.additionalPersonDetails!!.personalSummary
            person.placeOfBirth = passportData.additionalPersonDetails!!.placeOfBirth
            person.profession = passportData.additionalPersonDetails!!.profession
            person.proofOfCitizenship =
                passportData.additionalPersonDetails!!.proofOfCitizenship
            person.tag = passportData.additionalPersonDetails!!.tag
            person.tagPresenceList =
                passportData.additionalPersonDetails!!.tagPresenceList
            person.telephone = passportData.additionalPersonDetails!!.telephone
            person.title = passportData.additionalPersonDetails!!.title
            // Only set when the group is present; otherwise verificationRequest keeps its earlier
            // value.
            owner.verificationRequest.personDetails = person
        }
        // As with person details, documentDetails keeps any earlier value when this group is
        // absent.
        if (passportData.additionalDocumentDetails !== null) {
            document.issuingAuthority =
                passportData.additionalDocumentDetails!!.issuingAuthority
            document.dateOfIssue =
                passportData.additionalDocumentDetails!!.dateOfIssue?.let { AppConfig.getInstance().toIsoDate(it) }
            owner.verificationRequest.documentDetails = document
        }
        // verificationRequest is complete before it is kept and loading is shown.
        owner.verificationRequest.documentType = type
        owner.verificationRequest.scannedDocument = scannedDocument
        AppConfig.getInstance().verificationRequest = owner.verificationRequest
        owner.stateHolder.showLoading()
    }


}
