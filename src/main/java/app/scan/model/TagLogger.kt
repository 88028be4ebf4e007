package app.scan.model

import android.util.Log

/**
 * The SDK's logger: writes to logcat under its tag. The companion logs under the SDK's own tag.
 */
class TagLogger(private val tag: String) {

    fun log(message: String) {
        Log.i(tag, message)
    }

    fun debug(message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val sdk = TagLogger("VerifySDK")

        fun log(message: String) = sdk.log(message)
    }
}

object LoggerFactory {
    fun createLogger(tag: String) = TagLogger(tag)
}
