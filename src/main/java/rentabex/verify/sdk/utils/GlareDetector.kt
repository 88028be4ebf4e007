/*
 * Decides whether a bitmap shows glare by sampling a grid of pixels and counting how many are near
 * white. Glare is reported when that share passes a fixed limit.
 */
package rentabex.verify.sdk.utils

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Tells whether a document image has a glare spot: too large a share of near-white pixels.
 */
object GlareDetector {
    private const val BRIGHT_LEVEL = 245
    private const val MAX_BRIGHT_SHARE = 0.05

    fun isGlareDetected(bitmap: Bitmap): Boolean {
        // Aims for about 100 samples along the shorter side. A 1000x800 image gives step 8, so
        // every 8th row and column is read. Any image under 200 px on its short side uses step 1.
        val step = maxOf(1, minOf(bitmap.width, bitmap.height) / 100)
        var bright = 0
        var total = 0
        for (y in 0 until bitmap.height step step) {
            for (x in 0 until bitmap.width step step) {
                val c = bitmap.getPixel(x, y)
                // Integer luma with weights that sum to 1000, giving 0 to 255. Pure white scores
                // 255, so 245 or more counts as bright.
                val luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
                if (luma >= BRIGHT_LEVEL) bright++
                total++
            }
        }
        // Glare needs strictly more than 5% bright samples. The total > 0 check guards the
        // division.
        return total > 0 && bright.toDouble() / total > MAX_BRIGHT_SHARE
    }
}
