/*
 * Works on OCR text from identity cards. It fuzzy-matches a line against a passport title, detects
 * label text that marks Arabic, English or UAE card content, and rebuilds an MRZ-style line from a
 * raw OCR string. Letter and digit substitution maps repair common OCR confusions, depending on
 * whether a field expects digits or letters.
 */
package app.scan

import android.util.Log
import app.scan.model.AppConfig
import java.util.Locale
import kotlin.math.max
import kotlin.text.Regex

object CardReaderHelper {

    fun isSimilarToHeader(input: String): Boolean {
        val threshold = 0.29
        // The divisor is at least 38, so short inputs cannot score high just by being short. For
        // example, a 20-character input at distance 25 gives 1 - 25/38 ≈ 0.34, which passes the
        // 0.29 threshold.
        val maxLength = max(input.length, 38)
        val distance = EditDistance.distanceToPassportTitle(input)
        val similarity = 1.0 - distance.toDouble() / maxLength

        Log.d("CardReaderHelper", "maxLength:$maxLength, distance:$distance, similarity:$similarity")

        return similarity >= threshold
    }

    fun correctOcrChar(c: Char): Char {
        return when (c) {
            'K' -> 'C'
            '0' -> 'O'
            else -> c
        }
    }

    /**
     * Only uppercases the input before the fuzzy match and applies no OCR character correction.
     */
    fun matchesHeaderIgnoreCase(input: String): Boolean {
        val clean = input.uppercase()
        return isSimilarToHeader(clean)
    }

    fun containsArabicLabel(input: String): Boolean {
        return listOf(
            "مؤسسة ندى الخليج",
            "الرقم المدني",
            "فصيلة الدم",
            "القطعة",
            "الوحدة",
            "شارع",
            "منزل",
            "Serial No:"
        ).any { input.contains(it) }
    }

    /**
     * Both the input and each label are uppercased, so the match ignores case, while the Arabic
     * labels have no case to change.
     */
    fun containsEnglishLabel(input: String): Boolean {
        return listOf(
            "DATE OF BIRTH", "GENDER", "DISABILITY", "EXPIRY DATE", "SIGNATURE OF CARDHOLDER",
            "VISION & DISABILITY", "DRIVING LICENSE TYPE", "FIRST ISSUE DATE", "PLACE & DATE OF BIRTH",
            "BLOOD GROUP", "MANAMA", "ICBHR",
            "مكان وتاريخ الميلاد", "الجنس", "فصيلة الدم", "توقيع حامل البطاقة",
            "النظر و الإعاقة", "نوع رخصة القيادة", "تاريخ أول اصدار"
        ).any { input.uppercase().contains(it.uppercase()) }
    }

    /**
     * The labels are already uppercase, so only the input needs uppercasing.
     */
    fun containsUaeLabel(input: String): Boolean {
        return listOf("CARD NUMBER", "DATE OF BIRTH", "SIGNATURE", "UAE", "IF YOU FIND THIS CARD").any {
            input.uppercase().contains(it)
        }
    }

    fun buildMrzLine(input: String): String {
        // Inputs shorter than 18 characters give an empty string, because the fixed slices below
        // need indices 0 through 17.
        if (input.length < 18) return ""
        Log.d("CardReaderHelper", "length: ${input.length}, input:${input}")
        // In strict mode, input with three word characters followed by digits is returned unchanged
        if (AppConfig.configProvider.instance.isTypeA() == true) {

            val mrzRegex = Regex("""(\w{3})(\d+)""")
            var match = mrzRegex.find(input)

            if (match != null) {
                return input
            }
        }
        // Positions 0-6 and 8-14 are treated as digit fields and positions 7 and 15-17 as letter
        // fields, so each slice gets the matching substitution map.
        val birthDate = toDigitChars(input.substring(0, 7))
        val sex = toAlphaChars(input.substring(7, 8))
        val expiryDate = toDigitChars(input.substring(8, 15))
        val nationality = toAlphaChars(input.substring(15, 18))
        // Join all parts
        var result = listOf(birthDate, sex, expiryDate, nationality).joinToString("")

        // Pad with '<' to 29 characters, then append the last input character
        result += "<".repeat(29 - result.length)
        // Each map swaps one character for one character, so the joined fields are always 18 long.
        // Eleven fillers bring the line to 29, and the input's final character makes it 30.
        result += input.last()

        Log.d("CardReaderHelper", "length: ${result.length}, result:${result}")
        return result
    }


    fun toAlphaChars(str: String): String {
        val ocrMap = mapOf('0' to 'O', '1' to 'I', '2' to 'Z', '5' to 'S', 'r' to 'F')
        return str.map { c -> ocrMap[c] ?: c }.joinToString("")
    }

    fun toDigitChars(str: String): String {
        val map = mapOf('Z' to '2', 'S' to '5', 'I' to '1', 'O' to '0', 'B' to '8', 'T' to '1')
        return str.map { map[it] ?: it }.joinToString("")
    }

    fun normalizeName(input: String): String {
        return input
            .replace('1', 'I')
            .replace('0', 'O')
            .replace('5', 'S')
            .replace('8', 'B')
            .replace('6', 'G')
            .replace('2', 'Z')
            .replace('9', 'G')
            .trim()
    }
}
