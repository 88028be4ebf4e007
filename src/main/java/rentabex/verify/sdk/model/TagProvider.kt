package rentabex.verify.sdk.model

import android.nfc.tech.IsoDep
import net.sf.scuba.smartcards.CardService

/**
 * The chip tag the NFC screen read last, and how a tag is turned into the card service the
 * chip is read through.
 */
object TagProvider {
    private var tag: IsoDep? = null

    /** A run without a real chip hands a stand-in card service in here. */
    @JvmStatic
    var cardServiceFactory: (IsoDep) -> CardService = { CardService.getInstance(it) }

    @JvmStatic
    fun getTag(): IsoDep? = tag

    @JvmStatic
    fun setTag(isoDep: IsoDep) {
        tag = isoDep
    }

    @JvmStatic
    fun closeTag() {
        try {
            tag?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tag = null
    }
}
