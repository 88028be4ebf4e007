/*
 * Turns document data held in the AppConfig and ScanDocument singletons into the SDK's Scan and
 * NFC models. buildScan combines the camera-read MRZ lines with fields already parsed into those
 * singletons. buildNfc parses each stored data group through its card-file class, then maps the
 * parsed fields onto NFC, normalising nulls to "" throughout. Both methods read whatever the
 * singletons hold when they are called, so the scan or chip read must have stored its data first.
 */
package app.passport

import android.content.Context
import android.widget.Toast
import app.card.OmanCardDg10File
import app.card.OmanCardDg11File
import app.card.OmanCardDg12File
import app.card.OmanCardDg13File
import app.card.OmanCardDg1File
import app.card.OmanCardDg9File
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan.model.VerifySession
import app.scan2.VerificationState
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan

/**
 * The context is used for the error toast and, through MetaDataBuilder, to look up the device id.
 */
class NfcDataMapper(
    val verificationState: VerificationState,
    val context: Context
) {
    companion object {
        fun buildScan(lines: List<String>): Scan {
            val config = AppConfig.getInstance()
            val scanData = ScanDocument.getInstance()
            return Scan(
                mrz = lines.joinToString("\n"),
                mrzString = lines.joinToString("").replace("<", ""),
                passportNumber = scanData.documentNo ?: "",
                dateOfExpiry = scanData.expiryDate?.let { config.toIsoDate(it) } ?: "",
                dateOfBirth = scanData.dateOfBirth?.let { config.toIsoDate(it) } ?: "",
                givenName = config.fullName ?: "",
                issuingCountry = config.issuingCountry ?: "",
                nationality = config.nationality ?: "",
                personalNumber = config.personalNumber ?: "",
                sex = when(config.sex?.uppercase()) {
                    "M" -> "Male"
                    "F" -> "Female"
                    else -> ""
                }
            )

        }
    }

    /**
     * Any exception thrown while parsing a data group or building the model is caught below, so
     * the caller gets null instead of a partial NFC object.
     */
    fun buildNfc(): NFC? = try {
        val config = AppConfig.getInstance()

        // Each group is parsed only if its raw data was stored. A missing group leaves its parser
        // null, and every field taken from it falls back to "".
        val dg1 = config.dg1?.let { OmanCardDg1File(it) }
        val dg9 = config.dg9?.let { OmanCardDg9File(it) }
        val dg11 = config.dg11?.let { OmanCardDg11File(it) }
        val dg10 = config.dg10?.let { OmanCardDg10File(it) }
        val dg13 = config.dg13?.let { OmanCardDg13File(it) }
        val dg12 = config.dg12?.let { OmanCardDg12File(it) }


        // Only values that begin with a literal backslash-u escape are unescaped; anything else,
        // including "", is returned unchanged, and a null unescape result becomes "".
        fun String?.decodeIfUnicode(): String {
            if (this == null) return ""
            if (startsWith("\\u")) {
                return VerifySession.getInstance().unescape(this) ?: ""
            }
            return this
        }

        // Unicode-escaped values are decoded; other values are blanked when they count as empty
        fun String?.decodeIfUnicodeAndClean(): String {
            if (this == null) return ""
            if (startsWith("\\u")) {
                return VerifySession.getInstance().unescape(this) ?: ""
            }
            return if (config.isEmptyValue(this)) "" else this
        }


        // A null date, or one that toIsoDate returns null for, becomes "".
        fun String?.formatMrzDate(): String {
            if (this == null) return ""
            return AppConfig.getInstance().toIsoDate(this) ?: ""
        }

        NFC(
            personalNumber = dg9?.personalNumber ?: "",
            custodyInformation = dg11?.custodyInformation ?: "",
            otherValidTdNumber = dg11?.otherPlace ?: "",
            profession = dg11?.profession.decodeIfUnicode(),
            issuingAuthority = dg12?.issuingAuthority ?: "",
            nameOfHolderInOtherScript = dg13?.nameText ?: "",
            otherName = dg11?.otherNames.decodeIfUnicode(),
            mrz = dg1?.mrz.decodeIfUnicode(),
            passportNumber = dg1?.documentNumber ?: "",
            nationality = dg1?.nationality ?: "",
            dateOfBirth = dg1?.dateOfBirth.formatMrzDate(),
            validUntil = dg10?.validUntil ?: "",
            dateOfExpiry = dg1?.expiryDate.formatMrzDate(),
            name = dg9?.fullName.decodeIfUnicode(),
            dateOfIssue = dg12?.dateOfIssue ?: "",
            placeOfBirth = dg11?.placeOfBirth.decodeIfUnicodeAndClean(),
            permanentAddress = dg11?.address.decodeIfUnicode(),
            otherLicenseNumber = dg12?.otherDocNumber ?: "",
            holderFatherMotherName = dg13?.holderFatherMotherName ?: "",
            telephone = dg11?.dateField.formatMrzDate(),
            dateOfIssueNIC = dg10?.dateOfIssue.formatMrzDate()
        )
    } catch (e: Exception) {
        e.printStackTrace()
        // The message shown to the user includes the exception text, which may be null.
        Toast.makeText(context, "Error creating NFC data: ${e.message}", Toast.LENGTH_LONG)
            .show()
        null
    }
}
