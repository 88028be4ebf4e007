/*
 * Pulls passport MRZ data out of ML Kit text blocks, but only while the last shown text equals the
 * e-passport label. scanBlocks checks each long OCR element against two 44-character patterns. It
 * keeps the first match of each in mrzLine1 and mrzLine2 and writes cleaned values such as the
 * name and issuing country to the AppConfig singleton. Later matches are ignored until both fields
 * are cleared. publishResult is meant to follow scanBlocks. It slices fixed offsets from mrzLine1,
 * fills scanDocument and AppConfig on success, sets isReady and clears both lines, and every path
 * through it ends with isScanning set to false.
 */
package app.passport

import android.content.Context
import app.scan.CardReaderHelper
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan2.ScanState
import com.google.mlkit.vision.text.Text
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdkNew.R
import java.util.Locale
import java.util.regex.Pattern

class MrzScanner(
    private val cameraXLiveData: ScanState,
    private val scanDocument: ScanDocument,
    private val context: Context
) {
    private var mrzLine1 = ""
    private var mrzLine2 = ""

    fun scanBlocks(blocks: List<Text.TextBlock>) {
        // The `!!` throws if lastText holds null. The label comparison ignores case.
        if (cameraXLiveData.lastText.value!!.equals(context.getString(R.string.e_passport), ignoreCase = true)) {
            for (block: Text.TextBlock in blocks) {
                block.lines.forEach { line ->
                    line.elements.forEach { element ->
                        if (element.text.length > 30) {
                            try {
                                // Positions 10-12 fall on the three-letter nationality in pattern
                                // 1. OCR zeros there become letter O, and every occurrence of that
                                // three-character sequence in the element is rewritten, not only
                                // the one at index 10.
                                val countryChars = element.text.substring(10, 13)
                                val fixedCountryChars = countryChars.replace("0", "O")
                                val text = normalizeFillers(element.text.replace(countryChars, fixedCountryChars).replace("«", "<"))

                                // Regex pattern for MRZ line 1
                                val mrzPattern1 =
                                    "([A-Z0-9<]{9})([0-9]{1})([A-Z]{3})([0-9]{6})([0-9]{1})([M|F|X|<]{1})([0-9]{6})([0-9]{1})([A-Z0-9<]{16})"
                                // Regex pattern for MRZ line 2
                                val mrzPattern2 = "(P[A-Z0-9<]{1})([A-Z]{3})([A-Z0-9<]{39})"

                                val mrzRegex1 = Pattern.compile(mrzPattern1)
                                val mrzRegex2 = Pattern.compile(mrzPattern2)

                                // matches() needs the whole element to fit, so each pattern must
                                // cover exactly 44 characters: 9+1+3+6+1+1+6+1+16 for pattern 1
                                // and 2+3+39 for pattern 2. Only the second matcher sees
                                // uppercased text.
                                val matcher1 = mrzRegex1.matcher(text)
                                val matcher2 = mrzRegex2.matcher(text.uppercase(Locale.ROOT))

                                // The emptiness check keeps the first captured line and ignores
                                // later frames until publishResult clears it.
                                if (matcher1.matches() && mrzLine1.isEmpty()) {
                                    mrzLine1 = fixFillerChars(text.uppercase(Locale.ROOT))
                                    AppConfig.getInstance().mrzLine1 = mrzLine1.replace("«", "<")
                                }

                                if (matcher2.matches() && mrzLine2.isEmpty()) {
                                    // Clean-up order matters: K/C fillers go back to '<' before
                                    // digits become letters. The digit swap covers the whole line,
                                    // country code included.
                                    var fixedMrzLine2 = fixFillerChars(text.uppercase(Locale.ROOT))
                                    fixedMrzLine2 = replaceDigitsWithLetters(fixedMrzLine2)
                                    // A run of three or more fillers followed by a letter
                                    // collapses to one '<' and the letter is dropped, e.g.
                                    // "DOE<<<<K" becomes "DOE<". This can shorten the line, hence
                                    // the padding back to 44.
                                    val regex = "<{3,}[A-Z]".toRegex()
                                    fixedMrzLine2 = fixedMrzLine2.replace(regex, "<")
                                    if (fixedMrzLine2.length < 44) {
                                        fixedMrzLine2 = fixedMrzLine2.padEnd(44, '<')
                                    }
                                    val instance = AppConfig.getInstance()
                                    instance.mrzLine2 = fixedMrzLine2.uppercase(Locale.ROOT)
                                    // Skips the two type characters and three country characters
                                    // and drops the final character.
                                    val nameField = fixedMrzLine2.substring(5, fixedMrzLine2.length - 1)
                                    // Example: "SMITH<<JOHN<<<<" becomes "SMITH  JOHN    ". The
                                    // gap between the words is 7-0-5=2, which is at most 3, so the
                                    // result is "SMITH JOHN".
                                    val nameLine = replaceDigitsWithLetters(
                                        joinNearbyWords(
                                            nameField.replace("<", " ")
                                        ).lowercase(Locale.ROOT)
                                    ).uppercase(Locale.ROOT)
                                    // mrzLine2 holds the formatted name, not the raw line.
                                    // publishResult only tests it for emptiness.
                                    mrzLine2 = nameLine
                                    instance.fullName = nameLine.trim { it <= ' ' }
                                    val countryCode = fixedMrzLine2.substring(2, 5)
                                    instance.issuingCountry = countryCode
                                    instance.documentTypeName =
                                        DocumentType.INTERNATIONAL_PASSPORT.displayName
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    fun publishResult() {
        // This reads the global AppConfig value, which is separate from this instance's mrzLine2
        // checked next. Both must be set.
        if (AppConfig.getInstance().mrzLine2.isNullOrEmpty()) {
            cameraXLiveData.isScanning.value = false
            return
        }
        if (mrzLine1.length <= 0 || mrzLine2.length <= 0) {
            cameraXLiveData.isScanning.value = false
            return
        }
        val documentNo = mrzLine1.substring(0, 9)
        val nationality = mrzLine1.substring(10, 13)
        val dateOfBirth = mrzLine1.substring(13, 19)
        val sex = mrzLine1.substring(20, 21)
        // The raw expiry is stored first and then overwritten below with its digit-normalized
        // form.
        cameraXLiveData.expiryDate.value = mrzLine1.substring(21, 27)
        val fixedNationality = CardReaderHelper.toAlphaChars(nationality)
        val fixedDateOfBirth = CardReaderHelper.toDigitChars(dateOfBirth)
        val fixedSex = CardReaderHelper.toAlphaChars(sex)
        cameraXLiveData.expiryDate.value =
            CardReaderHelper.toDigitChars(cameraXLiveData.expiryDate.value.toString())
        // This is the reverse of the name clean-up: letter O becomes zero, because document
        // numbers are expected to hold digits.
        val documentNoWithFixedOCR = documentNo.replace("O", "0")
        // The values are saved only if every converted field is non-empty. Otherwise control falls
        // through to the failure path below.
        if (documentNoWithFixedOCR.isNotEmpty()) {
            if (fixedDateOfBirth.isNotEmpty()) {
                if (cameraXLiveData.expiryDate.value!!.isNotEmpty()) {
                    if (fixedNationality.isNotEmpty() && fixedSex.isNotEmpty()) {
                        scanDocument.documentNo = documentNoWithFixedOCR
                        scanDocument.dateOfBirth = fixedDateOfBirth
                        scanDocument.expiryDate = cameraXLiveData.expiryDate.value
                        AppConfig.getInstance().documentNumber = documentNoWithFixedOCR
                        AppConfig.getInstance().dateOfBirth = fixedDateOfBirth
                        AppConfig.getInstance().expiryDate = cameraXLiveData.expiryDate.value
                        AppConfig.getInstance().nationality = fixedNationality
                        AppConfig.getInstance().sex = fixedSex
                        cameraXLiveData.isReady.value = true
                        cameraXLiveData.isScanning.value = false
                        // Clearing both lines lets the next scanBlocks call capture a new pair.
                        mrzLine1 = ""
                        mrzLine2 = ""
                        return
                    }
                }
            }
        }
        // On failure, mrzLine1 and mrzLine2 are kept, so their first-match lock stays in place.
        cameraXLiveData.isScanning.value = false
    }

    companion object {
        /**
         * Keeps words only up to the first gap of more than 3 characters between them and drops
         * the rest. indexOf finds the first occurrence, so a repeated word is measured from its
         * earlier position. Blank input returns "".
         */
        fun joinNearbyWords(input: String): String {
            val words = input.trim().split("\\s+".toRegex())
            val result = java.lang.StringBuilder()
            for (i in words.indices) {
                if (i > 0) {
                    if (input.indexOf(words[i]) - input.indexOf(words[i - 1]) - words[i - 1].length > 3) {
                        break
                    }
                    result.append(" ")
                }
                result.append(words[i])
            }
            return result.toString().trim()
        }

        // Replaces only the listed digits with the letters they resemble
        private fun replaceDigitsWithLetters(mrzLine: String): String {
            // Both 6 and 9 map to G.
            val replacements = mapOf(
                '0' to 'O',
                '1' to 'I',
                '5' to 'S',
                '8' to 'B',
                '6' to 'G',
                '2' to 'Z',
                '9' to 'G'
            )

            return mrzLine.map { char ->
                replacements[char] ?: char
            }.joinToString("")
        }


        /**
         * A K or C is turned into '<' only when both its neighbours in the input are '<', K or C.
         * For example, "<<K<<" becomes "<<<<<" and "<KK<" becomes "<<<<". The neighbours are read
         * from the input, not the output, and the first and last characters are never changed.
         */
        private fun fixFillerChars(mrz: String): String {
            val builder = StringBuilder()

            for (i in mrz.indices) {
                val c = mrz[i]
                if (c == 'K' || c == 'C') {
                    // Check neighbors
                    val prev = if (i > 0) mrz[i - 1] else null
                    val next = if (i < mrz.length - 1) mrz[i + 1] else null
                    if ((prev == '<' || prev == 'K' || prev == 'C') &&
                        (next == '<' || next == 'K' || next == 'C')
                    ) {
                        // Fix back to real '<'
                        builder.append('<')
                    } else {
                        // Otherwise keep the letter as read
                        builder.append(c)
                    }
                } else {
                    builder.append(c)
                }
            }

            return builder.toString()
        }


        /**
         * Only index 1, which follows the document type letter, is checked. For example,
         * "PKUTO..." becomes "P<UTO...", and lowercase k or c count too. Inputs shorter than 2 are
         * returned as they are.
         */
        fun normalizeFillers(input: String): String {
            if (input.length < 2) return input

            // check character at index 1
            if (input[1] in listOf('K', 'k', 'C', 'c')) {
                return input.substring(0, 1) + "<" + input.substring(2)
            }

            return input
        }
    }
}
