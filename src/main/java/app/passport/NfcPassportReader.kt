/*
 * Reads passport chip data over NFC. readIdCard opens the card service, opens a CardAccessSession,
 * selects the applet and authenticates with the BACKey, in that order, before any reading. It then
 * reads DG1, 2, 4, 6, 10, 11 and 13, stores each in the AppConfig singleton and raises stateHolder
 * progress from 5 to 85. The DG2 face image is decoded into a bitmap kept in BitmapCache. A
 * missing group only reports an error and reading continues. An exception outside the DG10, DG11
 * and DG13 blocks aborts the read and returns null, while a completed read returns an empty
 * NfcIdCardData, with the data left in AppConfig.
 */
package app.passport

import android.content.Context
import android.graphics.BitmapFactory
import android.nfc.tech.IsoDep
import android.util.Base64
import app.card.CardAccessSession
import app.card.ImageDecoder
import app.scan.BitmapCache
import app.scan.model.AppConfig
import app.scan.model.VerificationRequest
import app.scan2.NfcReadState
import io.reactivex.disposables.CompositeDisposable
import rentabex.verify.sdkNew.R
import org.jmrtd.BACKey
import rentabex.verify.sdk.model.TagProvider

class NfcPassportReader(
    val stateHolder: NfcReadState,
    private val context: Context
) {
    val verificationRequest = VerificationRequest()
    var disposables = CompositeDisposable()
        private set

    fun readIdCard(isoDep: IsoDep, bacKey: BACKey): NfcIdCardData? {
        try {
            // Open the card service for the tag
            val cardService = TagProvider.cardServiceFactory(isoDep)
            cardService.open()

            // Create a new CardAccessSession and authenticate with BacKey
            val cardAccessSession = CardAccessSession(cardService)
            cardAccessSession.open()
            cardAccessSession.selectApplet()
            // Every readDataGroup call below depends on this authentication succeeding. If it
            // throws, the outer catch returns null.
            cardAccessSession.authenticate(bacKey)

            // Read DG1
            stateHolder.updateProgress(5)
            val dg1 = cardAccessSession.readDataGroup(1)
            if (dg1 == null) {
                stateHolder.showError(context.resources.getString(R.string.error_dg1_is_null))
            }
            // A null DG1 is still stored, which overwrites any earlier value with null.
            AppConfig.getInstance().dg1 = dg1

            // Read DG2 and decode its image
            stateHolder.updateProgress(20)
            val dg2 = cardAccessSession.readDataGroup(2)
            // Unlike the other groups, a null DG2 is not stored, so AppConfig keeps whatever DG2
            // it held before.
            if (dg2 == null) {
                stateHolder.showError(context.resources.getString(R.string.error_dg2_is_null))
            } else {
                AppConfig.getInstance().dg2 = dg2
                // ImageDecoder returns Base64 text. This text is decoded to raw image bytes, which
                // BitmapFactory turns into a bitmap, or null if the format is unreadable.
                val faceImageBytes = Base64.decode(
                    ImageDecoder(AppConfig.getInstance().dg2).decode(),
                    Base64.DEFAULT
                )
                val faceBitmap = BitmapFactory.decodeByteArray(
                    faceImageBytes,
                    0,
                    faceImageBytes.size
                )
                BitmapCache.getInstance().setFrontBitmap(faceBitmap)
            }

            // Read DG4
            stateHolder.updateProgress(35)
            val dg4 = cardAccessSession.readDataGroup(4)
            if (dg4 == null) {
                stateHolder.showError(context.resources.getString(R.string.error_dg4_is_null))
            }
            AppConfig.getInstance().dg4 = dg4

            // Read DG6
            stateHolder.updateProgress(50)
            val dg6 = cardAccessSession.readDataGroup(6)
            if (dg6 == null) {
                stateHolder.showError(context.resources.getString(R.string.error_dg6_is_null))
            }
            AppConfig.getInstance().dg6 = dg6

            // Read DG10
            stateHolder.updateProgress(65)
            // DG10, DG11 and DG13 each have their own try, so a failure in one is printed and
            // skipped without aborting the read. A failure in DG1 to DG6 goes to the outer catch
            // instead.
            try {
                val dg10 = cardAccessSession.readDataGroup(10)
                if (dg10 == null) {
                    stateHolder.showError(context.resources.getString(R.string.error_dg10_is_null))
                }
                AppConfig.getInstance().dg10 = dg10
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Read DG11
            stateHolder.updateProgress(75)
            try {
                val dg11 = cardAccessSession.readDataGroup(11)
                if (dg11 == null) {
                    stateHolder.showError(context.resources.getString(R.string.error_dg11_is_null))
                }
                AppConfig.getInstance().dg11 = dg11
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Read DG13
            stateHolder.updateProgress(85)
            try {
                val dg13 = cardAccessSession.readDataGroup(13)
                if (dg13 == null) {
                    stateHolder.showError(context.resources.getString(R.string.error_dg13_is_null))
                }
                AppConfig.getInstance().dg13 = dg13
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            stateHolder.showError("An error occurred: ${e.message}")
            return null
        }
        // The returned object carries none of the read values; callers get them from AppConfig.
        return NfcIdCardData()
    }
}
