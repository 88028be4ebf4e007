package app.passport

import app.scan2.ScanState
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import app.scan.model.ScanDocument
import app.scan.model.LoggerFactory
import rentabex.verify.sdk.model.DocumentType
import app.scan.CardReaderHelper
import java.util.ArrayList
import java.util.Locale
import java.util.Objects

/**
 * The ScanState is read and written on every call, and its flags decide which MRZ line is still
 * sought; scanDocument receives values only once the final validation passes.
 */
class IdCardRepository(
    private val cameraXLiveData: ScanState,
    private val scanDocument: ScanDocument
) {
    private var extractionDone = false
    private val logger = LoggerFactory.createLogger("IdCardRepository")

    /**
     * Neighbours are read from the input, not from what was already written. The first and last
     * characters have only one neighbour, so they are never turned into fillers. For example,
     * "KKK" becomes "K<K" because only the middle K has noise on both sides.
     */
    fun normalizeMrzChars(input: String): String {
        val sb = StringBuilder()
        for (i in input.indices) {
            when (val c = input[i]) {
                'K', 'C' -> {
                    val prev = if (i > 0) input[i - 1] else null
                    val next = if (i < input.length - 1) input[i + 1] else null
                    // If neighbors are noise (<, K or C), treat as <
                    if ((prev == '<' || prev == 'K' || prev == 'C') && (next == '<' || next == 'K' || next == 'C')) {
                        sb.append('<')
                    } else {
                        sb.append('K')
                    }
                }
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    // Helper function to replace trailing noise characters
    private fun replaceTrailingFillers(line: String): String {
        // The line keeps its length. For example, with "ABBAS<<K<S" the first loop stops at the A
        // at index 3, and the second loop moves on to the S at index 4. The K and S after it then
        // become fillers, giving "ABBAS<<<<<".
        val chars = line.toCharArray()
        var i = chars.size - 1
        // Find where real MRZ ends (skip < KS as end fillers)
        while (i >= 0 && (chars[i] == '<' || chars[i] == 'K' || chars[i] == 'S' || chars[i] == 'k' || chars[i] == 's')) i--
        // Letters joined to the last real letter are still the name ("ABBAS<<<" keeps its S)
        while (i + 1 < chars.size && chars[i + 1] != '<') i++
        // Now replace noise between content and end with <
        for (j in i + 1 until chars.size) {
            if (chars[j] == 'K' || chars[j] == 'S' || chars[j] == 'k' || chars[j] == 's') chars[j] = '<'
        }
        return String(chars)
    }

    // Helper function to replace trailing noise for KS fillers only
    private fun replaceTrailingUpperFillers(line: String): String {
        // Unlike replaceTrailingFillers, this has no step that keeps letters joined to the
        // content, so a K or S that ends the content is replaced too: "12345S<<K" becomes
        // "12345<<<<". Only uppercase K and S count here.
        val chars = line.toCharArray()
        var i = chars.size - 1
        // Find where real MRZ ends (skip < K S as end fillers)
        while (i >= 0 && (chars[i] == '<' || chars[i] == 'K' || chars[i] == 'S')) i--
        // Now replace noise between content and end with <
        for (j in i + 1 until chars.size) {
            if (chars[j] == 'K' || chars[j] == 'S') chars[j] = '<'
        }
        return String(chars)
    }
    // Helper to pad an MRZ line with fillers placed before its trailing digit
    private fun padMrzLine(line: String, targetLength: Int = 30): String {
        // Lines already at or over the target come back unchanged, as do lines whose last
        // character is not a digit. An empty line would fail on last(), and the caller passes only
        // lines of at least 25 characters. For example, "AB1" with a target of 5 becomes "AB<<1".
        if (line.length >= targetLength) return line
        // Insert fillers before the trailing digit
        val lastChar = line.last()
        if (lastChar.isDigit()) {
            val needed = targetLength - line.length
            val sb = StringBuilder(line)
            repeat(needed) { sb.insert(sb.length - 1, '<') }
            return sb.toString()
        }
        return line
    }

    fun parseTextBlocks(textAll: Array<String>) {
        var detectedSex = ""
        val line1Pattern = when{ AppConfig.getInstance().isTypeA() == true ->  Regex("^([A-Z]{2})([A-Z]{3})(<{9})([0-9]{1})([0-9]{9})(<{6})$")
            else -> Regex("([ACI][A-Z0-9<K]{1})([A-Z]{3})([A-Z0-9<]{9})([0-9]{1})")
        }
        // Both variants total 30 characters: type A is 6+1+1+6+4+11+1, and other types are
        // 6+1+1+6+1+3+11+1. Group 1 feeds dateOfBirth, group 3 the sex, group 4 expiryDate, and
        // group 7 the personal number for non-A types.
        val line2Pattern = when{ AppConfig.getInstance().isTypeA() == true -> Regex("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{4})(<{11})([0-9]{1})")
            else -> Regex("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([A-Z0-9<]{1})")
        }
        // Needs a full match of letters, one filler, then letters and fillers. "DOE<<JOHN" fits,
        // while "<<DOE" and anything containing digits do not.
        val namePattern = Regex("([A-Z]+)<([A-Z<]+)")

        // Detect the back of the card
        if (cameraXLiveData.backReady.value == false) {
            when {
                AppConfig.getInstance().isTypeD() == true -> {
                    val scannedText = textAll.joinToString(" ")
                    if (CardReaderHelper.containsUaeLabel(scannedText)) {
                        cameraXLiveData.markBackReady()
                    }
                }

                AppConfig.getInstance().isTypeA() == true -> {
                    val scannedText = textAll.joinToString(" ")
                    if (CardReaderHelper.containsEnglishLabel(scannedText)) {
                        cameraXLiveData.markBackReady()
                    }
                }
                AppConfig.getInstance().isTypeB() == true -> {
                    val scannedText = textAll.joinToString(" ")
                    if (CardReaderHelper.containsArabicLabel(scannedText)) {
                        cameraXLiveData.markBackReady()
                    }
                }
                AppConfig.getInstance().isTypeC() == true -> {
                    val scannedText = textAll.joinToString(" ")
                    if (CardReaderHelper.matchesHeaderIgnoreCase(scannedText)) {
                        cameraXLiveData.markBackReady()
                    }
                }
                else -> {
                    // Other types use header detection
                    val scannedText = textAll.joinToString(" ")
                    if (CardReaderHelper.matchesHeaderIgnoreCase(scannedText)) {
                        cameraXLiveData.markBackReady()
                    }
                }
            }
        }
        if (cameraXLiveData.backReady.value == true) {
            if (cameraXLiveData.flashOn.value == true) {
                var nameLineFound = false
                // Several kinds of block call setScanning(false) and the loop moves on: blocks not
                // exactly 30 characters long, blocks under 10 characters after spaces are removed,
                // blocks that are mostly fillers, blocks that start with "<<", and blocks with no
                // letter. A block that has letters but fails the name pattern skips that call
                // through continue@lines.
                lines@ for (block in textAll) {
                    if (block.length == 30) {
                        // Remove spaces and convert to uppercase
                        val originalString = block.replace(" ", "").uppercase()
                        // Normalize K/C noise
                        val normalizedString = normalizeMrzChars(originalString)
                        // '«' is read as a filler from here on.
                        val stringBuilder = StringBuilder(normalizedString.replace("«", "<"))
                        val candidate = stringBuilder.toString()
                        if (candidate.length >= 10) {
                            val fillerCount = candidate.count { it == '<' }
                            // More than 70% fillers rejects the block: for 30 characters, 22 or
                            // more fillers fail and 21 pass.
                            if (!(fillerCount > candidate.length * 0.7)) {
                                // The loop only searches for the first letter A to Z. At that
                                // letter it either accepts the name line or moves to the next
                                // block, so a block without such a letter falls through to
                                // setScanning(false).
                                for (c in candidate) {
                                    if (c in 'A'..'Z') {
                                        // A candidate starting with two fillers is dropped even if
                                        // it holds letters.
                                        if (candidate.startsWith("<<")) {
                                            break
                                        }
                                        if (namePattern.matches(stringBuilder.toString())) {
                                            var name = stringBuilder.toString()
                                            name = name.replace("<", " ").replace("«", " ")
                                            // Consecutive fillers leave empty parts, which keeps
                                            // double fillers when the line is rebuilt. "DOE<<JOHN"
                                            // splits into "DOE", "" and "JOHN", is rebuilt as
                                            // "DOE<<JOHN", and is then padded to 30 with fillers.
                                            val nameParts = name.trim().split(" ")
                                            val lastNameLine = StringBuilder()
                                            lastNameLine.append(nameParts[0]).append("<")
                                            for (i in 1 until nameParts.size) {
                                                lastNameLine.append(nameParts[i])
                                                if (i < nameParts.size - 1) lastNameLine.append("<")
                                            }
                                            while (lastNameLine.length < 30) {
                                                lastNameLine.append("<")
                                            }
                                            val fillerLine = lastNameLine.toString()
                                            val trimmedLine = replaceTrailingFillers(fillerLine)

                                            // The rebuilt line is never longer than the
                                            // 30-character block, and padding plus
                                            // replaceTrailingFillers keep it at exactly 30, so
                                            // this check holds for every matched name line.
                                            if (trimmedLine.length == 30) {
                                                var cleanedLine = trimmedLine
                                                // Three or more fillers followed by a letter
                                                // collapse into one filler, and the letter is
                                                // dropped with them. "JOHN<<<X<<" becomes "JOHN<<<",
                                                // so mrzLine3 can end up shorter than 30 characters.
                                                cleanedLine = Regex("<{3,}[A-Z]").replace(cleanedLine, "<")
                                                cleanedLine = cleanedLine.replace('1', 'I')
                                                    .replace('0', 'O')
                                                    .replace('5', 'S')
                                                    .replace('8', 'B')
                                                    .replace('6', 'G')
                                                    .replace('2', 'Z')
                                                    .replace('9', 'G')
                                                    .trim()
                                                AppConfig.getInstance().mrzLine3 = cleanedLine
                                                // Drops the trailing fillers, then turns inner
                                                // fillers into spaces. For example, "DOE<<JOHN<<<"
                                                // becomes "DOE  JOHN".
                                                val fullName = cleanedLine.replace(Regex("<+$"), "")
                                                    .replace("<", " ").trim()
                                                AppConfig.getInstance().fullName = fullName
                                                cameraXLiveData.setFlashOn(false)
                                                nameLineFound = true
                                                break@lines
                                            }
                                        }
                                        continue@lines
                                    }
                                }
                            }
                        }
                        cameraXLiveData.setScanning(false)
                    } else {
                        cameraXLiveData.setScanning(false)
                    }
                }
                if (!nameLineFound) {
                    cameraXLiveData.setScanning(false)
                    return
                }
            }
            if (cameraXLiveData.flashOn.value != null && !cameraXLiveData.flashOn.value!!) {
                for (block in textAll) {
                    // Remove spaces and uppercase
                    val originalString = block.replace(" ", "").uppercase()
                    // Normalize K/C noise
                    val normalizedString = normalizeMrzChars(originalString)
                    val stringBuilder = StringBuilder(normalizedString.replace("«", "<"))
                    logger.log("Attempting to match name pattern with string: $stringBuilder")
                    
                    if (namePattern.matches(stringBuilder.toString()) && cameraXLiveData.flashOn.value == true) {
                        logger.log("MRZ3 pattern matched for name")
                        AppConfig.getInstance().fullName = stringBuilder.toString().replace("<", " ").replace("«", " ").trim().replace(Regex("[<KSks]+$"), "").trim()
                        
                        // Get the raw name from MRZ
                        val rawName = stringBuilder.toString()
                        logger.log("Raw name from MRZ: $rawName")
                        
                        // Replace fillers with spaces
                        val cleanName = rawName.replace("<", " ").replace("«", " ").trim()
                        AppConfig.getInstance().fullName = cleanName
                        logger.log("Processed name: ${AppConfig.getInstance().fullName}")
                        
                        // Split into name parts
                        val nameParts = AppConfig.getInstance().fullName?.split(" ") ?: emptyList()
                        logger.log("Name parts: ${nameParts.joinToString(", ")}")
                        
                        // Format MRZ3 line
                        val lastNameLine = StringBuilder()
                        lastNameLine.append(nameParts.getOrNull(0) ?: "").append("<") // Last name
                        logger.log("Added first name: $lastNameLine")
                        
                        // Add given names separated by single filler
                        for (i in 1 until nameParts.size) {
                            lastNameLine.append(nameParts[i])
                            if (i < nameParts.size - 1) lastNameLine.append("<") // Single filler between given names
                        }
                        
                        // Pad to 30 characters with fillers
                        while (lastNameLine.length < 30) {
                            lastNameLine.append("<")
                        }
                        
                        val finalName = replaceTrailingFillers(lastNameLine.toString())
                        logger.log("Final formatted MRZ3 name: $finalName")
                        
                        // Update MRZ3 with the formatted line
                        AppConfig.getInstance().mrzLine3 = finalName
                        logger.log("Stored MRZ3 line in Utility: ${AppConfig.getInstance().mrzLine3}")
                        
                        cameraXLiveData.setFlashOn(false)
                        logger.log("Name processing completed successfully")
                    } else {
                        logger.log("Name pattern did not match or IdLine3 was false")
                        logger.log("Matcher result: ${namePattern.matches(stringBuilder.toString())}")
                        logger.log("IdLine3 value: ${cameraXLiveData.flashOn.value}")
                    }

                    var line2Candidate = stringBuilder.toString()
                    // If "MN" appears at index 2 or later right after a '0', every '0' from that
                    // '0' to the end becomes 'O'. For example, "12340MN05" becomes "1234OMNO5".
                    val mnIndex = stringBuilder.indexOf("MN")
                    if (mnIndex > 1) {
                        val charBeforeMn = stringBuilder[mnIndex - 1]
                        if (charBeforeMn == '0') {
                            // Split the line at the character before MN
                            val prefix = stringBuilder.substring(0, mnIndex - 1)
                            var mnAndSuffix = stringBuilder.substring(mnIndex - 1)
                            // A leading '0' turns every '0' of the rest into 'O'
                            if (mnAndSuffix.startsWith("0")) {
                                mnAndSuffix = mnAndSuffix.replace("0", "O")
                            }
                            line2Candidate = prefix + mnAndSuffix
                        }
                    }

                    // A final 'O' or 'o' becomes the digit 0. This lets padMrzLine, which pads
                    // only before a final digit, act on the line.
                    if (line2Candidate[line2Candidate.length - 1].isLetter() &&
                        (line2Candidate[line2Candidate.length - 1] == 'O' || line2Candidate[line2Candidate.length - 1] == 'o')) {
                        line2Candidate = line2Candidate.substring(0, line2Candidate.length - 1) + "0"
                    }
                    // Pad to 30 before the trailing digit
                    if (line2Candidate.length >= 25) {
                        line2Candidate = padMrzLine(line2Candidate, 30)
                    }
                    // Use helper to clean up trailing noise
                    val line2Match = line2Pattern.matchEntire(CardReaderHelper.buildMrzLine(line2Candidate))

                    // Match Id Line 1 with the string builder content
                    var line1Candidate = stringBuilder.toString()

                    // Type A's pattern spans the full 30 characters, so the whole block is used.
                    // Other types compare only the first 15 characters, which is the span their
                    // pattern covers.
                    if (AppConfig.getInstance().isTypeA() == true) {
                        // No truncation for Type A
                        line1Candidate = stringBuilder.toString()
                    } else {
                        // Truncate for other types
                        line1Candidate = if (stringBuilder.length > 15) {
                            stringBuilder.substring(0, 15)
                        } else {
                            stringBuilder.toString()
                        }
                    }

                    // Try matching against the truncated version
                    val line1Match = line1Pattern.matchEntire(line1Candidate)
                    if (line1Match != null && cameraXLiveData.cardDetected.value == true) {
                        // Pads the full block to 30 with fillers, not just the 15-character part
                        // that was matched; a block of 30 or more characters is left as it is.
                        for (j in 0 until 30 - stringBuilder.length) {
                            stringBuilder.append("<")
                        }
                        // Uppercase the padded line
                        var paddedLine1 = stringBuilder.toString().uppercase()

                        // For type C, trailing K and S noise first becomes fillers, and then any K
                        // or C lying between noise characters is normalized again.
                        if (AppConfig.getInstance().isTypeC() == true) {
                            // Replace trailing noise with < for Type C cards
                            paddedLine1 = normalizeMrzChars(replaceTrailingUpperFillers(paddedLine1))

                        }

                        // Correct OCR errors in the first two characters for Type A, then concatenate with the rest
                        if (AppConfig.getInstance().isTypeA() == true) {
                            // Ensure the string is at least 2 chars for error correction
                            if (paddedLine1.length >= 2) {
                                // Only the two-character document code goes through
                                // correctOcrChar; the rest of the line is kept as read.
                                val documentCode = paddedLine1.substring(0, 2)
                                val correctedString = documentCode.toCharArray().map { ch -> CardReaderHelper.correctOcrChar(ch) }.joinToString("")
                                val restOfString = paddedLine1.substring(2)
                                AppConfig.getInstance().mrzLine1 = correctedString + restOfString
                            } else {
                                // If string is too short, just use it as is
                                AppConfig.getInstance().mrzLine1 = paddedLine1
                            }
                        } else {
                            // For other types, just use the string
                            AppConfig.getInstance().mrzLine1 = paddedLine1
                        }

                        val isTypeA = AppConfig.getInstance().isTypeA() == true
                        // Type A reads the nine digits of group 5. Other types read group 3 as
                        // long as extractionDone is false. Both paths pass the value through
                        // toDigitChars.
                        if(isTypeA) {
                            cameraXLiveData.setDocumentNumber(CardReaderHelper.toDigitChars(Objects.requireNonNull(line1Match.groupValues[5])))
                            extractionDone = true
                        } else if (!extractionDone) {
                            cameraXLiveData.setDocumentNumber(CardReaderHelper.toDigitChars(Objects.requireNonNull(line1Match.groupValues[3])))
                        }

                        // === Document number extraction for Kuwait ID ===
                        // For Kuwait (TYPE_B), extract the 12-digit number from MRZ1.
                        if (AppConfig.getInstance().isTypeB() == true && !extractionDone) {
                            val mrzLine = stringBuilder.toString()
                            val mrzNumberRegex = Regex(".*?(\\d{12})[<]*$") // last 12 digits before < fillers
                            val mrzNumberMatch = mrzNumberRegex.find(mrzLine)
                            if (mrzNumberMatch != null) {
                                val docNum = mrzNumberMatch.groupValues[1]
                                logger.log("Full MRZ: $mrzLine")
                                logger.log("Kuwait ID document number extracted: $docNum")
                                cameraXLiveData.setDocumentNumber(docNum)
                            } else {
                                // fallback: try to extract last 12 digits anywhere
                                val fallbackRegex = Regex("\\d{12}")
                                // Takes the last of the non-overlapping 12-digit runs. In
                                // "12345678901234" only "123456789012" is found, because the two
                                // digits left over are too few for a second run.
                                val match = fallbackRegex.findAll(mrzLine).lastOrNull()
                                if (match != null) {
                                    logger.log("Kuwait ID document number (last 12 digits): ${match.value}")
                                    cameraXLiveData.setDocumentNumber(match.value)
                                } else {
                                    logger.log("Kuwait ID pattern not found, falling back to default")
                                    // If no 12-digit run exists at all, group 3 is used, as for
                                    // the other types.
                                    cameraXLiveData.setDocumentNumber(CardReaderHelper.toDigitChars(Objects.requireNonNull(line1Match.groupValues[3])))
                                }
                            }
                        } else if (!extractionDone) {
                            cameraXLiveData.setDocumentNumber(CardReaderHelper.toDigitChars(Objects.requireNonNull(line1Match.groupValues[3])))
                        }
                        // === End Kuwait ID number extraction ===

                        AppConfig.getInstance().issuingCountry = CardReaderHelper.toAlphaChars(Objects.requireNonNull(line1Match.groupValues[2]))
                        var fieldOne = line1Match.groupValues[1]

                        if(AppConfig.getInstance().isTypeA() == true){
                            val correctedChars = ArrayList<Char>()
                            fieldOne.forEach { correctedChars.add(CardReaderHelper.correctOcrChar(it)) }
                            fieldOne = correctedChars.joinToString(separator = "")
                        }
                        AppConfig.getInstance().documentType = fieldOne
                        cameraXLiveData.setCardDetected(false)
                    }

                    // Match Id Line 2 with the string builder content
                    if (line2Candidate.length == 30 && line2Match != null && cameraXLiveData.imageValid.value == true) {
                        val idLine2 = CardReaderHelper.buildMrzLine(line2Candidate)
                        AppConfig.getInstance().mrzLine2 = idLine2

                        cameraXLiveData.setDateOfBirth(line2Match.groupValues[1])
                        cameraXLiveData.setExpiryDate(line2Match.groupValues[4])
                        val sexValue: String = line2Match.groupValues[3].trim().uppercase()
                        var sex = ""
                        // Only F, M and X from the sex group are kept; a filler gives an empty
                        // sex.
                        when (sexValue) {
                            "F" -> sex = "F"
                            "M" -> sex = "M"
                            "E" -> sex = "F"
                            "X" -> sex = "X"
                        }
                        AppConfig.getInstance().sex = sex
                        // Type A has no personal number; other types use group 7, the optional data.
                        val personalNumber: String? = if(AppConfig.getInstance().isTypeA() == true){
                            null
                        }else{
                            // Trailing fillers are dropped from the optional data, so
                            // "12345<<<<<<" becomes "12345" and an all-filler field becomes an
                            // empty string.
                            line2Match.groupValues[7].trimEnd('<')
                        }
                        AppConfig.getInstance().personalNumber = personalNumber
                        // For type B, the eight digits after "EGY" are only logged, not stored.
                        if (AppConfig.getInstance().isTypeB() == true) {
                            // Log the Kuwait ID address number that follows EGY
                            val egyPattern = Regex("EGY(\\d{8})")
                            val egyMatch = egyPattern.find(idLine2)
                            if (egyMatch != null) {
                                val address = egyMatch.groupValues[1]
                                logger.log("Kuwait ID address number extracted: $address")
                            }
                            
                        }
                        cameraXLiveData.setImageValid(false)
                        detectedSex = sex
                    }

                    // Stop scanning if valid data is found
                    if (cameraXLiveData.cardDetected.value == false && cameraXLiveData.imageValid.value == false && cameraXLiveData.flashOn.value == false) {
                        break
                    }
                }
            }
        }
        // Final validation
        logger.log("Final value before validation - MRZ3: ${AppConfig.getInstance().mrzLine3}")

        // Double-check all MRZ lines are present before accepting the result
        // These values live in AppConfig, so the three lines can come from different frames.
        if (AppConfig.getInstance().mrzLine1 == null || AppConfig.getInstance().mrzLine2 == null || AppConfig.getInstance().mrzLine3 == null) {
            logger.log("Missing MRZ lines - MRZ1: ${AppConfig.getInstance().mrzLine1 != null}, MRZ2: ${AppConfig.getInstance().mrzLine2 != null}, MRZ3: ${AppConfig.getInstance().mrzLine3 != null}")
            cameraXLiveData.setScanning(false)
        } else {
            logger.log("All MRZ lines found. Proceeding with validation")
            // A null validationReady passes this test, but the inner check needs it to be exactly
            // true, so null ends in setScanning(false). Only false takes the reset branch.
            if(cameraXLiveData.validationReady.value != false) {
                if (cameraXLiveData.dateOfBirth.value != null && cameraXLiveData.dateOfBirth.value!!.isNotEmpty()) {
                    if(cameraXLiveData.validationReady.value == true) {
                        if (!cameraXLiveData.documentNumber.value.isNullOrEmpty() && cameraXLiveData.dateOfBirth.value!!.isNotEmpty()) {

                            val documentNumber = cameraXLiveData.documentNumber.value
                            val dateOfBirth = cameraXLiveData.dateOfBirth.value
                            val expiryDate = cameraXLiveData.expiryDate.value

                            // A null expiry date throws at the !! inside the try and, like an
                            // empty one, ends with setScanning(false).
                            try {

                                if (expiryDate!!.isNotEmpty()) {

                                    // On success the values go into both scanDocument and
                                    // AppConfig. The ScanState calls then run in this order:
                                    // loading, success, scanning on, retry and capture.
                                    scanDocument.documentNo = documentNumber!!
                                    scanDocument.dateOfBirth = dateOfBirth!!
                                    scanDocument.expiryDate = expiryDate
                                    AppConfig.getInstance().documentNumber = documentNumber
                                    AppConfig.getInstance().dateOfBirth = dateOfBirth
                                    AppConfig.getInstance().expiryDate = expiryDate
                                    AppConfig.getInstance().sex = detectedSex.uppercase()
                                    cameraXLiveData.showLoading()
                                    cameraXLiveData.markSuccess()
                                    cameraXLiveData.setScanning(true)
                                    cameraXLiveData.requestRetry()
                                    cameraXLiveData.requestCapture()
                                } else {
                                    cameraXLiveData.setScanning(false)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                cameraXLiveData.setScanning(false)
                            }

                        } else {
                            cameraXLiveData.setScanning(false)
                        }
                    }else{
                        cameraXLiveData.setScanning(false)
                    }
                } else {
                    cameraXLiveData.setScanning(false)
                }
            }else{
                // Clears the extracted values and sets the card, image and flash flags back to
                // true, so the next batch searches for all three lines again. The MRZ lines
                // already stored in AppConfig are not cleared here.
                cameraXLiveData.setDocumentNumber(null)
                cameraXLiveData.setDateOfBirth(null)
                cameraXLiveData.setExpiryDate(null)
                cameraXLiveData.setCardDetected(true)
                cameraXLiveData.setImageValid(true)
                cameraXLiveData.setFlashOn(true)
                cameraXLiveData.setScanning(false)
            }
        }
    }
    /**
     * Spaces are removed before the labels are checked, and each newline becomes a space, so a
     * label must lie on a single OCR line. "STATE OF KUWAIT\nCIVIL ID CARD" becomes "STATEOFKUWAIT
     * CIVILIDCARD", which still matches through "CIVILID".
     */
    fun processFrontText(originalText: String) {
        val message = originalText.replace(" ", "").uppercase(Locale.getDefault())
        val messageUpper = message.replace("\n", " ").uppercase(Locale.getDefault())
        logger.log("Front view scanning : $messageUpper")
        when (SdkConfig.documentType) {
            // The second test is "KINGDOMOFBAHRAIN" on its own, so that phrase alone is enough,
            // and "IDENTITYCARD" does not change the result.
            DocumentType.BAHRAINI_ID -> {
                // For Bahrain (TYPE_C), check for "KINGDOM OF BAHRAIN" and "IDENTITY CARD"
                if (messageUpper.contains("KINGDOMOFBAHRAIN") && messageUpper.contains("IDENTITYCARD") || 
                    messageUpper.contains("KINGDOMOFBAHRAIN")) {
                    // A recognized front clears the live document number and dates and sets the
                    // ready, card and image flags true; each supported type also sets its own
                    // detected flag in AppConfig.
                    cameraXLiveData.documentNumberLive.value = null
                    cameraXLiveData.dateOfBirthLive.value = null
                    cameraXLiveData.expiryDateLive.value = null
                    cameraXLiveData.readyLive.value = true
                    cameraXLiveData.cardDetectedLive.value = true
                    cameraXLiveData.imageValidLive.value = true
                    AppConfig.getInstance().bahrainIdDetected = true
                } else {
                    cameraXLiveData.setScanning(false)
                }
            }
            DocumentType.KUWAITI_ID -> {
                // For Kuwait (TYPE_B), check for "STATE OF KUWAIT CIVIL ID CARD" or "CivilID"
                if (messageUpper.contains("STATEOFKUWAITCIVILIDCARD") || 
                    messageUpper.contains("CIVILID")) {
                    cameraXLiveData.documentNumberLive.value = null
                    cameraXLiveData.dateOfBirthLive.value = null
                    cameraXLiveData.expiryDateLive.value = null
                    cameraXLiveData.readyLive.value = true
                    cameraXLiveData.cardDetectedLive.value = true
                    cameraXLiveData.imageValidLive.value = true
                    AppConfig.getInstance().kuwaitIdDetected = true
                } else {
                    cameraXLiveData.setScanning(false)
                }
            }
            // Oman needs "SULTANATEOFOMAN" together with either "IDENTITYCARD" or "RESIDENTCARD".
            DocumentType.OMAN_ID -> {
                // For Oman
                if (messageUpper.contains("SULTANATEOFOMAN") && 
                   (messageUpper.contains("IDENTITYCARD") || messageUpper.contains("RESIDENTCARD"))) {
                    cameraXLiveData.documentNumberLive.value = null
                    cameraXLiveData.dateOfBirthLive.value = null
                    cameraXLiveData.expiryDateLive.value = null
                    cameraXLiveData.readyLive.value = true
                    cameraXLiveData.cardDetectedLive.value = true
                    cameraXLiveData.imageValidLive.value = true
                    AppConfig.getInstance().omanIdDetected = true
                } else {
                    cameraXLiveData.setScanning(false)
                }
            }
            else -> {
                // Any other document type stops scanning without setting any flags.
                cameraXLiveData.setScanning(false)
            }
        }
    }

}
