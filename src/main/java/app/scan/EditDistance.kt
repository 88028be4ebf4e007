/*
 * Scores how far an OCR-detected string is from a fixed passport header title using Levenshtein
 * edit distance, so callers can accept near matches; the comparison is case-sensitive.
 */
package app.scan

import kotlin.math.min

object EditDistance {

    fun distanceToPassportTitle(detected: String): Int {
        val passportTitle = "ROYAL OMAN POLICE D.G. OF CIVIL STATUS"

        fun distance(seq1: String, seq2: String): Int {
            // dp[i][j] holds the fewest single-character edits that turn the first i characters of
            // seq1 into the first j of seq2; for example, "CAT" to "CUT" gives 1.
            val dp = Array(seq1.length + 1) { IntArray(seq2.length + 1) }

            for (i in 0..seq1.length) {
                for (j in 0..seq2.length) {
                    when {
                        i == 0 -> dp[i][j] = j
                        j == 0 -> dp[i][j] = i
                        else -> dp[i][j] = min(
                            minOf(
                                dp[i - 1][j] + 1,                        // deletion
                                dp[i][j - 1] + 1,                        // insertion
                            ), dp[i - 1][j - 1] + if (seq1[i - 1] == seq2[j - 1]) 0 else 1 // substitution
                        )
                    }
                }
            }

            return dp[seq1.length][seq2.length]
        }

        return distance(detected, passportTitle)
    }

}
