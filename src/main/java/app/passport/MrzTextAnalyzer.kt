package app.passport

import app.scan.CardReaderHelper
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan2.ScanState
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

/**
 * Holds the header retry count between calls and writes results into the shared ScanState and the
 * AppConfig singleton.
 */
class MrzTextAnalyzer(
    val cameraXLiveData: ScanState,
    val scanDocument: ScanDocument
) {

    // Number of attempts made without finding the card's header text
    private var retryCount = 0

    /**
     * Check the extracted text for the identity card's header words
     * and reset the scan state once they are found or the retries run out.
     */
    fun checkIdentityCard(originalText: String) {
        // Spaces are removed before newlines become spaces, so words split by spaces on one line
        // still match but words split across lines do not.
        val noSpaces = originalText.replace(" ", "").uppercase(Locale.getDefault())
        val text = noSpaces.replace("\n", " ").uppercase(Locale.getDefault())

        // Needs one issuer phrase and also one card-type phrase; either alone is not enough.
        val headerFound =
            (text.contains("KINGDOMOFSAUDIARABIA") || text.contains("MINISTRYOFINTERIOR")) && (text.contains("NATIONALIDCARD") || text.contains(
                "RESIDENTIDENTITY"
            ))

        // Retry mechanism for the header detection
        if (retryCount == 3 || headerFound) {
            // On the fourth call after three misses the flow moves on even without the header, and
            // the count restarts at zero.
            retryCount = 0
            cameraXLiveData.documentNumber.value = null
            cameraXLiveData.dateOfBirth.value = null
            cameraXLiveData.expiryDate.value = null
            AppConfig.getInstance().apply {
                // Switches the flow to the MRZ stage, so parseMrz is expected next.
                mrzPending = true
                identityPending = false
                cardChecked = false
                documentChecked = false
            }
        } else {
            // Only misses are counted; a found header resets the count instead.
            retryCount++
            cameraXLiveData.isScanning.value = false
        }
    }

    /**
     * Analyze extracted text
     * and check if it matches the MRZ pattern.
     */
    fun parseMrz(originalText: String) {
        val noSpaces = originalText.replace(" ", "").uppercase(Locale.getDefault())
        val text = noSpaces.replace("\n", " ").uppercase(Locale.getDefault())

        // Splits the raw text, so spaces within a line are removed later per line; if every line
        // is empty, the trimmed array is empty and nothing is parsed.
        val allLines = originalText.split("\n".toRegex()).toTypedArray()
        // Drop trailing empty lines
        val lines = allLines.let { it.slice(0..it.indexOfLast { line -> line.isNotEmpty() }) }.toTypedArray()

        // A null isIdCard counts as false and leads to header classification.
        if (AppConfig.getInstance().isIdCard == true) {

            // 2+3+11+14 = 30 characters; 'K' is accepted in filler positions and turned into '<'
            // later by normalizeFiller.
            val MRZ_PATTERN_LINE1 =
                Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9<K]{11})([0-9<K]{14})") // First line of MRZ

            // 6+1+1+6+1+3+11+1 = 30 characters; groups 1, 3, 4 and 6 are birth date, sex, expiry
            // and issuing state.
            val MRZ_PATTERN_LINE2 =
                Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})") // Second line of MRZ

            val MRZ_PATTERN_LINE3 =
                Pattern.compile("([A-Z]+)<([A-Z<]+)") // Third line of MRZ

            for (line in lines) {
                // '«' is read as the '<' filler.
                val cleanedLine: String = line.replace(" ", "").replace('«', '<') // Cleaning and fixing lines

                // Check if the line has the correct length for MRZ
                if (cleanedLine.length != 30) {
                    // A line of the wrong length only clears isScanning; the loop goes on to the
                    // next line.
                    cameraXLiveData.isScanning.value = false
                    }
                else {
                // Match MRZ patterns
                val matcherLine1 = MRZ_PATTERN_LINE1.matcher(cleanedLine) // First line of MRZ
                val matcherLine2 = MRZ_PATTERN_LINE2.matcher(cleanedLine) // Second line of MRZ
                val matcherLine3 = MRZ_PATTERN_LINE3.matcher(cleanedLine) // Third line of MRZ (name line)

                // Parse Line 1 (Document Type, Country, Document Number)
                if (matcherLine1.matches()) {
                    // The stored line is normalized, but the groups below come from the
                    // un-normalized line and may still hold 'K'.
                    AppConfig.getInstance().mrzLine1 = normalizeFiller(cleanedLine)
                    // The state's documentNumber gets the digit-mapped group 3, while AppConfig's
                    // documentNumber and scanDocument keep group 3 as read.
                    cameraXLiveData.documentNumber.value = CardReaderHelper.toDigitChars(
                        Objects.requireNonNull(
                            matcherLine1.group(3)
                        )
                    )
                    AppConfig.getInstance().nationality = CardReaderHelper.toAlphaChars(
                        Objects.requireNonNull(
                            matcherLine1.group(2)
                        )
                    )
                    AppConfig.getInstance().documentType = matcherLine1.group(1)
                    AppConfig.getInstance().documentNumber = matcherLine1.group(3)
                    scanDocument.documentNo = matcherLine1.group(3)
                    cameraXLiveData.isCardDetected.value = false
                    }

                // Parse Line 2 (Birthdate, Gender, Expiry date, Nationality)
                if (matcherLine2.matches()) {
                    AppConfig.getInstance().mrzLine2 = normalizeFiller(cleanedLine)
                    cameraXLiveData.dateOfBirth.value = matcherLine2.group(1)
                    cameraXLiveData.expiryDate.value = matcherLine2.group(4)

                    // Set the gender (sex) based on group 3
                    val sexValue = matcherLine2.group(3)?.trim()?.uppercase(Locale.ROOT)
                    // The pattern allows only M, F, X or '<' here, so '<' yields an empty value.
                    val sex = when (sexValue) {
                        "M" -> "M"
                        "F", "E" -> "F"
                        "X" -> "X"  // Handle unspecified gender case
                        else -> ""
                    }

                    AppConfig.getInstance().dateOfBirth = matcherLine2.group(1)
                    AppConfig.getInstance().expiryDate = matcherLine2.group(4)
                    AppConfig.getInstance().sex = sex.uppercase(Locale.ROOT)
                    scanDocument.dateOfBirth = matcherLine2.group(1)
                    scanDocument.expiryDate = matcherLine2.group(4)
                    AppConfig.getInstance().issuingState = matcherLine2.group(6)
                    cameraXLiveData.isImageValid.value = false

                    }


                    // Parse Line 3 (Full Name)
                    if (matcherLine3.matches()) {
                        // Normalizing first turns fillers read as 'K' into '<' before they become
                        // spaces.
                        val normalizedLine = normalizeFiller(cleanedLine)

                        // Example: "AAA<<BBB<<K" becomes "AAA<<BBB<<<", then "AAA  BBB   ", then
                        // "AAA BBB".
                        var fullName = normalizedLine.replace("K$".toRegex(), "<") // Replace trailing K with <
                            .replace("[<«]".toRegex(), " ") // Replace < and « with space

                        fullName = fullName.replace("\\s+".toRegex(), " ").trim()

                        AppConfig.getInstance().fullName = CardReaderHelper.normalizeName(fullName)

                        // Raw name keeps the fillers of the normalized line
                        val rawField = normalizedLine.replace("K$".toRegex(), "<")
                        // Unlike fullName, this keeps the '<' fillers.
                        AppConfig.getInstance().rawName = CardReaderHelper.normalizeName(rawField)
                        cameraXLiveData.isFlashOn.value = false

                        }

                    // Stop once all three MRZ lines have been parsed
                    if (cameraXLiveData.isCardDetected.value == false && cameraXLiveData.isImageValid.value == false && cameraXLiveData.isFlashOn.value == false) {
                        // The flags are read back from shared state, so a line parsed in an
                        // earlier call also counts; nothing here sets them back to true.
                        return
                    }
                    }
                }
        } else {
            val idCardKingdom = text.contains("KINGDOMOFSAUDIARABIA")
            val nationalIdHeader = text.contains("MINISTRYOFINTERIOR") && text.contains("NATIONALIDCARD")
            val residentCardKingdom = text.contains("KINGDOMOFSAUDIARABIA")
            val residentIdHeader = text.contains("MINISTRYOFINTERIOR") && text.contains("RESIDENTIDENTITY")
            // The ID card check runs first, so when both match only isIdCard is set.
            if (idCardKingdom && nationalIdHeader) {
                AppConfig.getInstance().isIdCard = true
                cameraXLiveData.isScanning.value = false
            } else if (residentCardKingdom && residentIdHeader) {
                AppConfig.getInstance().isResidentCard = true
                cameraXLiveData.isScanning.value = false
            } else {
                // With no header match, no card flag changes and the next call classifies again.
                cameraXLiveData.isScanning.value = false
            }
        }
    }

    companion object {
        /**
         * Normalize filler characters in a string:
         * - A 'K' or 'C' between two of '<', 'K' or 'C' becomes '<', any other one becomes 'K'.
         */
        private fun normalizeFiller(s: String): String {
            // Example: "<K<" becomes "<<<", "AK<" stays "AK<", and a lone 'C' comes out as 'K'.
            val result = StringBuilder()
            for (i in s.indices) {
                val current = s[i]

                if (current == 'K' || current == 'C') {
                    // Get previous and next characters, if available
                    val prev = if (i > 0) s[i - 1] else null
                    // At either end a neighbour is null, so a first or last 'K' or 'C' always
                    // becomes 'K'.
                    val next = if (i < s.length - 1) s[i + 1] else null

                    // Only replace if both neighbours are fillers
                    if ((prev == '<' || prev == 'K' || prev == 'C')
                        && (next == '<' || next == 'K' || next == 'C')
                    ) {
                        // Neighbours are read from the input, not the result, so "<KKK<" becomes
                        // "<<<<<" and "KKK" becomes "K<K".
                        result.append('<')
                    } else {
                        result.append('K') // Write 'K' if it's not surrounded by fillers
                    }
                } else {
                    result.append(current) // Append any other character
                }
            }

            return result.toString()
        }
    }
}
