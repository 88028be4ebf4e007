package app.scan.model

/**
 * The chip-reading session shared by the NFC screens: whether one is running, and the decoding
 * of the chip's escaped text.
 */
class VerifySession {
    var active = false

    /** Turns "\u0627"-style escapes into their characters; null when the text cannot be decoded. */
    fun unescape(text: String): String? = try {
        Regex("\\\\u([0-9a-fA-F]{4})").replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
    } catch (e: Exception) {
        null
    }

    companion object {
        private val instance = VerifySession()

        @JvmStatic
        fun getInstance(): VerifySession = instance
    }
}
