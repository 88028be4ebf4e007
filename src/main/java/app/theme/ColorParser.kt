/*
 * Parses a colour string, falling back to black whenever parsing throws.
 */
package app.theme

import android.graphics.Color

object ColorParser {
    fun parseColorOrDefault(rawColor: String): Int {
        return try {
            Color.parseColor(rawColor)
        } catch (e: Exception) {
            Color.BLACK
        }
    }

}
