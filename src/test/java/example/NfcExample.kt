package example

import app.passport.NfcDataMapper
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.nfc.NfcChips
import rentabex.verify.sdkNew.R

/**
 * The NFC step (issue J11) as a host sees it: after the camera scan (fed here) the user taps the
 * document to the phone. The chip is a stand-in answering with data groups built with JMRTD; the
 * reading, mapping, face upload to the stand-in server and the next screen are the SDK's own.
 */
@RunWith(RobolectricTestRunner::class)
class NfcExample {

    @get:Rule
    val sdk = SdkRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun print(what: String, result: Any?) = println("[host] $what -> $result")

    private fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.shortClassName

    @Test
    fun run() {
        print("initialize", sdk.initialize())

        // an e-passport
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        var screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.pressStart(screen.get())
        NfcChips.tap(screen, NfcChips.passportChip())
        NfcChips.awaitFaceFileKey()
        val passport = AppConfig.getInstance().verificationRequest!!
        with(passport.scannedDocument) {
            print("passport chip", "type=${passport.documentType}, number=$documentNumber, surname=$surname, " +
                "givenNames=$givenNames, nationality=$nationality, born=$dateOfBirth, expires=$expiryDate, sex=$sex")
        }
        print("passport face file key", AppConfig.getInstance().fileKey(ArtifactType.NFC_IMAGE))
        print("next screen", nextScreen())

        // an Oman ID card
        print("initialize", sdk.initialize())
        NfcChips.scanned(NfcChips.ID_NO)
        screen = NfcChips.open(app, R.string.id_card)
        NfcChips.pressStart(screen.get())
        NfcChips.tap(screen, NfcChips.idCardChip())
        NfcChips.awaitFaceFileKey()
        print("ID card chip", GlobalContext.get().get<NfcDataMapper>().buildNfc())
        print("ID card face file key", AppConfig.getInstance().fileKey(ArtifactType.NFC_IMAGE))
        print("next screen", nextScreen())

        // a chip that does not answer to the scanned access key, tapped until the retries run out
        print("initialize", sdk.initialize())
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.pressStart(screen.get())
        var failures = 0
        while (!screen.get().isFinishing) {
            val before = screen.get().failureDialog
            NfcChips.tap(screen, NfcChips.passportChip(dob = "910101"))
            SdkRule.awaitMain { screen.get().isFinishing || screen.get().failureDialog !== before }
            failures++
            print("failed read $failures", if (screen.get().isFinishing) "retries used up" else "failure dialog with retry")
        }
        print("NFC skipped", AppConfig.getInstance().nfcSkipped)
        print("next screen", nextScreen())
    }
}
