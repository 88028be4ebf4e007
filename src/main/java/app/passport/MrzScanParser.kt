/*
 * Reads OCR text from a card scan and writes the extracted fields into a shared scan state, the
 * AppConfig singleton and the scan document. checkEmiratesId searches the whole text for keywords.
 * On a hit it clears the MRZ fields and raises the ready flags. parseMrzLines tests each
 * 30-character line against patterns for the first line, second line and name line of a three-line
 * MRZ. Each match stores its fields and clears one flag, and once all three flags read false the
 * loop sets the follow-up flags and returns.
 */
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
        // Spaces are stripped before the search, so "UNITED ARAB EMIRATES" still matches. Newlines
        // become spaces, so a keyword split across lines does not match.
        val normalized =
            originalText
                .replace(" ", "")
                .uppercase(Locale.getDefault())
                .replace("\n", " ")
                .uppercase(Locale.getDefault())

        // Any text containing UNITEDARABEMIRATES takes this branch, whether or not IDENTITYCARD
        // also appears.
        if (
            (normalized.contains("UNITEDARABEMIRATES") && normalized.contains("IDENTITYCARD")) ||
            normalized.contains("UNITEDARABEMIRATES")
        ) {
            // Clears a document number and dates that earlier MRZ parsing may have set.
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
        // Group widths total 30 (2+3+9+1+15), the length the loop requires. Group 3 is stored as
        // the document number, and group 5 is stored both as optional data and, through
        // toDigitChars, as the state's document number.
        val line1Pattern = Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9]{9})([0-9]{1})([0-9]{15})")
        // Widths 6+1+1+6+1+3+11+1 also total 30. Group 1 is the birth date, 3 the sex, 4 the
        // expiry date and 6 the nationality.
        val line2Pattern =
            Pattern.compile(
                "([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})",
            )
        // The whole line must be letters and '<', with a '<' after the first run of letters, e.g.
        // SMITH<<JOHN padded with '<' to 30.
        val namePattern = Pattern.compile("([A-Z]+)<([A-Z<]+)")

        for (textStr in textAll) {
            // Only lines of exactly 30 characters are treated as MRZ lines
            if (textStr.length != 30) {
                // A line of the wrong length marks scanning off but does not end the loop, so
                // later lines can still match.
                cameraXLiveData.isScanning.value = false
                continue
            }
            val line1Matcher = line1Pattern.matcher(textStr)
            val line2Matcher = line2Pattern.matcher(textStr)
            val nameMatcher = namePattern.matcher(textStr)

            if (line1Matcher.matches()) {
                AppConfig.getInstance().rawLine1 = textStr
                cameraXLiveData.documentNumber.value =
                    CardReaderHelper.toDigitChars(Objects.requireNonNull(line1Matcher.group(5)))
                AppConfig.getInstance().issuingCountry =
                    CardReaderHelper.toAlphaChars(Objects.requireNonNull(line1Matcher.group(2)))
                AppConfig.getInstance().documentType = line1Matcher.group(1)
                AppConfig.getInstance().optionalData = line1Matcher.group(5)
                AppConfig.getInstance().documentNumber = line1Matcher.group(3)
                scanDocument.documentNo = line1Matcher.group(3)
                cameraXLiveData.isCardDetected.value = false
            }

            if (line2Matcher.matches()) {
                AppConfig.getInstance().rawLine2 = textStr
                cameraXLiveData.dateOfBirth.value = line2Matcher.group(1)
                cameraXLiveData.expiryDate.value = line2Matcher.group(4)
                // The pattern admits only M, F, X or '<' here, so '<' falls to the else branch and
                // yields an empty sex.
                val sex =
                    when (line2Matcher.group(3)?.trim()?.uppercase(Locale.ROOT)) {
                        "M" -> "M"
                        "F" -> "F"
                        "E" -> "F"
                        "X" -> "X"
                        else -> ""
                    }
                AppConfig.getInstance().dateOfBirth = line2Matcher.group(1)
                AppConfig.getInstance().expiryDate = line2Matcher.group(4)
                AppConfig.getInstance().sex = sex.uppercase(Locale.ROOT)
                scanDocument.dateOfBirth = line2Matcher.group(1)
                scanDocument.expiryDate = line2Matcher.group(4)
                AppConfig.getInstance().nationality = line2Matcher.group(6)
                cameraXLiveData.isImageValid.value = false
            }

            if (nameMatcher.matches()) {
                // '<' and '«' become spaces and trim drops the padding, so SMITH<<JOHN<<< gives
                // "SMITH  JOHN".
                AppConfig.getInstance().primaryName =
                    textStr
                        .replace("[<«]".toRegex(), " ")
                        .replace("<{3,}[A-Z]".toRegex(), "")
                        .trim()
                AppConfig.getInstance().rawLine3 = textStr
                cameraXLiveData.isFlashOn.value = false
            }

            // A null flag never equals false, so all three flags must have been cleared, possibly
            // by lines from different calls.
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
                // Returning skips any remaining lines once all three have been seen.
                return
            }
        }
    }
}
