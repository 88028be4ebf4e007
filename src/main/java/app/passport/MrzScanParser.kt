package app.passport

import app.scan.CardReaderHelper
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan2.ScanState
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

class MrzScanParser(
    private val cameraXLiveData: ScanState,
    private val scanDocument: ScanDocument,
) {
    fun checkEmiratesId(originalText: String) {
        // Spaces are stripped before newlines become spaces, so "UNITED ARAB EMIRATES" on one line
        // joins into one word while separate lines stay apart.
        val normalized =
            originalText
                .replace(" ", "")
                .uppercase(Locale.getDefault())
                .replace("\n", " ")
                .uppercase(Locale.getDefault())

        if (
            (normalized.contains("UNITEDARABEMIRATES") && normalized.contains("IDENTITYCARD")) ||
            normalized.contains("UNITEDARABEMIRATES")
        ) {
            cameraXLiveData.documentNumber.value = null
            cameraXLiveData.dateOfBirth.value = null
            cameraXLiveData.expiryDate.value = null
            cameraXLiveData.isReady.value = true
            cameraXLiveData.isCardDetected.value = true
            cameraXLiveData.isImageValid.value = true

            AppConfig.getInstance().emiratesIdDetected = true
        } else {
            cameraXLiveData.isScanning.value = false
        }
    }

    fun parseMrzLines(textAll: Array<String>) {
        // Group widths 2+3+9+1+15 add up to the 30 characters enforced below.
        val linesPattern = Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9]{9})([0-9]{1})([0-9]{15})")
        // Group widths 6+1+1+6+1+3+11+1 also add up to 30.
        val linesPattern2 =
            Pattern.compile(
                "([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})",
            )
        val linesPattern3 = Pattern.compile("([A-Z]+)<([A-Z<]+)")

        for (textStr in textAll) {
            // Only lines of exactly 30 characters are treated as MRZ lines
            if (textStr.length != 30) {
                cameraXLiveData.isScanning.value = false
                continue
            }
            val matcher = linesPattern.matcher(textStr)
            val matcher2 = linesPattern2.matcher(textStr)
            val matcher3 = linesPattern3.matcher(textStr)

            if (matcher.matches()) {
                val rawLine = textStr

                AppConfig.getInstance().rawLine1 = rawLine
                cameraXLiveData.documentNumber.value =
                    CardReaderHelper.toDigitChars(Objects.requireNonNull(matcher.group(5)))
                AppConfig.getInstance().issuingCountry =
                    CardReaderHelper.toAlphaChars(Objects.requireNonNull(matcher.group(2)))
                AppConfig.getInstance().documentType = matcher.group(1)
                AppConfig.getInstance().optionalData = matcher.group(5)
                AppConfig.getInstance().documentNumber = matcher.group(3)
                scanDocument.documentNo = matcher.group(3)
                cameraXLiveData.isCardDetected.value = false
            }

            if (matcher2.matches()) {
                val rawLine = textStr
                AppConfig.getInstance().rawLine2 = rawLine
                cameraXLiveData.dateOfBirth.value = matcher2.group(1)
                cameraXLiveData.expiryDate.value = matcher2.group(4)
                // A "<" in the sex position gives an empty string.
                val sex =
                    when (matcher2.group(3)?.trim()?.uppercase(Locale.ROOT)) {
                        "M" -> "M"
                        "F" -> "F"
                        "E" -> "F"
                        "X" -> "X"
                        else -> ""
                    }
                AppConfig.getInstance().dateOfBirth = matcher2.group(1)
                AppConfig.getInstance().expiryDate = matcher2.group(4)
                AppConfig.getInstance().sex = sex.uppercase(Locale.ROOT)
                scanDocument.dateOfBirth = matcher2.group(1)
                scanDocument.expiryDate = matcher2.group(4)
                AppConfig.getInstance().nationality = matcher2.group(6)
                cameraXLiveData.isImageValid.value = false
            }

            if (matcher3.matches()) {
                val rawLine = textStr
                // Every "<" or "«" becomes a space before trimming, so "DOE<<JOHN" followed by 21
                // "<" becomes "DOE  JOHN".
                AppConfig.getInstance().primaryName =
                    rawLine
                        .replace("[<«]".toRegex(), " ")
                        .replace("<{3,}[A-Z]".toRegex(), "")
                        .trim()
                AppConfig.getInstance().rawLine3 = rawLine
                cameraXLiveData.isFlashOn.value = false
            }

            // The first-line, second-line and name-line matches clear these three flags in turn.
            // Once all three read false, the remaining lines are not processed. The flags keep
            // their values between lines, so the three matches may come from different lines.
            if (
                cameraXLiveData.isCardDetected.value == false &&
                cameraXLiveData.isImageValid.value == false &&
                cameraXLiveData.isFlashOn.value == false
            ) {
                cameraXLiveData.isFrontReady.value = false
                cameraXLiveData.isCancelRequested.value = true
                cameraXLiveData.isScanning.value = true
                cameraXLiveData.isRetryRequested.value = true
                cameraXLiveData.isCaptureRequested.value = true
                return
            }
        }
    }
}
