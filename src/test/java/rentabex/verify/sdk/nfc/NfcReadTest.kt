/*
 * Drives NfcActivity end to end under Robolectric. NfcChips fills in the scanned document fields,
 * opens the screen, presses start, and taps a simulated chip through
 * TagProvider.cardServiceFactory. A successful read is confirmed three ways: the face image's file
 * key in AppConfig, the upload the server records, and the next started activity. Failed reads use
 * a chip with a different birth date, so its access key does not match. The rule caps NFC retries
 * at 2, and the retry test depends on that. Back navigation, tag timing, the NFC settings round
 * trip and an earlier destroyed screen each get their own test.
 */
package rentabex.verify.sdk.nfc

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import server.VerificationServer

/** The NFC chip read on NfcActivity, with a stand-in chip behind the card service. */
@RunWith(RobolectricTestRunner::class)
class NfcReadTest {

    /**
     * Only nfc_maximum_retries differs from the default config; with 2, the second failed read
     * ends the attempts.
     */
    @get:Rule
    val sdk = SdkRule(VerificationServer.defaultSdkConfig().apply { addProperty("nfc_maximum_retries", 2) })

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun passportChipIsReadMappedAndItsFaceUploadedThenLivenessFollows() {
        sdk.initialize()
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        val screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.pressStart(screen.get())
        // The tap only sets the card service factory and delivers the intent. The read itself runs
        // in the background, so the results are awaited through the face file key.
        NfcChips.tap(screen, NfcChips.passportChip())

        NfcChips.awaitFaceFileKey()
        // The mapped fields come from the chip's DG1 (MRZ), DG11 (place of birth) and DG12 (date
        // of issue, reformatted from 20200115 to 2020-01-15).
        val chip = AppConfig.getInstance().verificationRequest!!.scannedDocument
        assertEquals(NfcChips.PASSPORT_NO, chip.documentNumber)
        assertEquals("DOE", chip.surname)
        assertEquals("JOHN PAUL", chip.givenNames)
        assertEquals("IND", chip.nationality)
        assertEquals("MALE", chip.sex)
        assertEquals(listOf("LONDON"), AppConfig.getInstance().verificationRequest!!.personDetails.placeOfBirth)
        assertEquals("2020-01-15", AppConfig.getInstance().verificationRequest!!.documentDetails.dateOfIssue)
        assertNotNull(sdk.server.uploadedFile(AppConfig.getInstance().fileKey(ArtifactType.NFC_IMAGE)))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LivenessInstructionActivity::class.java.name, next.component!!.className)
        // The document type is passed on to the liveness screen in the same doc_key extra.
        assertEquals(app.getString(R.string.e_passport), next.getStringExtra(app.getString(R.string.doc_key)))
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun idCardChipDataGroupsAreStoredForTheVerification() {
        sdk.initialize()
        NfcChips.scanned(NfcChips.ID_NO)
        val screen = NfcChips.open(app, R.string.id_card)
        NfcChips.pressStart(screen.get())
        NfcChips.tap(screen, NfcChips.idCardChip())

        NfcChips.awaitFaceFileKey()
        // The ID card's raw DG1 and DG11 bytes are kept exactly as the chip returned them.
        assertArrayEquals(NfcChips.idCardDg1(), AppConfig.getInstance().dg1)
        assertArrayEquals(NfcChips.dg11(), AppConfig.getInstance().dg11)
        assertNotNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun failedReadsRetryUpToTheConfiguredLimitThenSkipToLiveness() {
        sdk.initialize()
        assertEquals(2, SdkConfig.maxRetries)
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        val screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.pressStart(screen.get())

        // a chip whose access key does not match the scanned birth date
        NfcChips.tap(screen, NfcChips.passportChip(dob = "910101"))
        // With 2 retries allowed, the first failure shows a failure dialog with a visible retry
        // button, and nothing is started or skipped yet.
        SdkRule.awaitMain { screen.get().failureDialog?.isShowing == true }
        val first = screen.get().failureDialog
        assertEquals(android.view.View.VISIBLE, first!!.findViewById<android.view.View>(R.id.btn_retry).visibility)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(AppConfig.getInstance().nfcSkipped)

        // The second failed read reaches the limit: NFC is marked skipped and failed, liveness
        // starts, and no face file key exists.
        NfcChips.tap(screen, NfcChips.passportChip(dob = "910101"))
        SdkRule.awaitMain { screen.get().isFinishing }
        assertTrue(AppConfig.getInstance().nfcSkipped)
        assertTrue(AppConfig.getInstance().nfcFailed)
        assertEquals(LivenessInstructionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(AppConfig.getInstance().fileKey(ArtifactType.NFC_IMAGE))
    }

    @Test
    fun backConfirmedExitsWithNfcCancelledThroughTheHostCallback() {
        sdk.initialize()
        val exits = mutableListOf<VerifySDKExitStep>()
        sdk.manager.setCallback(object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) { exits.add(exitStep) }
        })
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        val screen = NfcChips.open(app, R.string.e_passport)

        // On the first back press, cancel in the confirm dialog keeps the screen open and reports
        // nothing to the host.
        screen.get().onBackPressedDispatcher.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as Dialog
        confirm.findViewById<TextView>(R.id.btn_cancel).performClick()
        assertTrue(exits.isEmpty())
        assertFalse(screen.get().isFinishing)

        // On the second back press the dialog's btn_resume button is the one that exits, reporting
        // NfcCancelled once and finishing the screen.
        screen.get().onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(R.id.btn_resume).performClick()
        assertEquals(listOf(VerifySDKExitStep.NfcCancelled), exits)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun aTagBeforeTheStartButtonIsIgnored() {
        sdk.initialize()
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        val screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.tap(screen, NfcChips.passportChip())
        // Fifty rounds of 20 ms looper time plus a 10 ms sleep give any background read time to
        // run. None may start, because start was never pressed.
        repeat(50) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(10) }

        assertNull(screen.get().progressDialog)
        assertFalse(screen.get().nfcViewModel.stateHolder.isVerified.value!!)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun nfcSwitchedOnInSettingsIsUsedOnReturnAndTheScreenStillShowsItsDialogs() {
        sdk.initialize()
        // These lines give Robolectric an NFC adapter, starting switched off.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        adapter.setEnabled(false)
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        val screen = NfcChips.open(app, R.string.e_passport)
        // The retry button in the turn-on dialog opens the system NFC settings and expects a
        // result.
        screen.get().findViewById<View>(R.id.nfc_dialog_turnon).findViewById<View>(R.id.btn_retry).performClick()
        val settings = shadowOf(screen.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.action)

        // switched on there; the settings screen sets no result
        screen.pause().stop()
        // NFC is switched on while the screen is stopped, and the settings screen returns
        // RESULT_CANCELED. The screen must still enable foreground dispatch when it resumes.
        adapter.setEnabled(true)
        screen.restart().start()
        shadowOf(screen.get()).receiveResult(settings, Activity.RESULT_CANCELED, null)
        screen.resume()
        assertSame(screen.get(), adapter.enabledActivity)

        NfcChips.pressStart(screen.get())
        // A mismatched chip makes the read fail, so the failure dialog shows that the screen can
        // still display dialogs after the round trip.
        NfcChips.tap(screen, NfcChips.passportChip(dob = "910101"))
        SdkRule.awaitMain { screen.get().failureDialog?.isShowing == true }
    }

    @Test
    fun aClosedScreenDoesNotActOnALaterRead() {
        sdk.initialize()
        NfcChips.scanned(NfcChips.PASSPORT_NO)
        // An earlier screen is fully destroyed before the one under test opens. If it still acted
        // on the read, a second activity start would appear.
        NfcChips.open(app, R.string.e_passport).pause().stop().destroy()
        val screen = NfcChips.open(app, R.string.e_passport)
        NfcChips.pressStart(screen.get())
        NfcChips.tap(screen, NfcChips.passportChip())

        NfcChips.awaitFaceFileKey()
        assertEquals(LivenessInstructionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Only one activity start follows the read, so the destroyed screen did nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
