package rentabex.verify.sdk.ui

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewRootImpl
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ActivityScenario
import app.scan.CameraFrames
import app.scan.CaptureCallback
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.ScanDocument
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.text.TextRecognizer
import net.sf.scuba.data.Gender
import nfc.SimulatedChipCardService
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.MRZInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.nfc.NfcChips
import rentabex.verify.sdkNew.R
import server.VerificationServer

/**
 * Every screen joined: one verification from `verify` to its id and back, with Robolectric as the host and
 * the stand-in server on the QA base URL's port, every check on in the client's configuration. Each
 * screen is opened from the intent the one before started: MainScreen's start card, the camera scan
 * (a passport's MRZ frame and face frame at the camera's frame entry, then the capture), the chip
 * (a stand-in answering with the scanned MRZ), the liveness instructions, the skip-NFC liveness
 * screen with the liveness check it launches (fed faces at the analyser path) and a location fix.
 */
@RunWith(RobolectricTestRunner::class)
class FullFlowTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val sdk = SdkRule(VerificationServer.defaultSdkConfig())

    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<String>()

    private fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) = SdkRule.awaitMain(timeoutMs, done)

    /** The next screen the SDK started (Robolectric records each start), skipping any other intent. */
    private fun next(screen: Class<*>): Intent {
        var intent: Intent? = null
        waitFor {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == screen.name
        }
        screens += screen.simpleName
        return intent!!
    }

    @Test
    fun aPassportVerificationRunsThroughEveryScreenToItsId() {
        assertTrue(sdk.initialize().first)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraFrames.device(app)
        val recognizer = CameraFrames.Recognizer()
        loadKoinModules(module { single<TextRecognizer> { recognizer.client } })

        var verified: ScanDocumentResult? = null
        var exit: VerifySDKExitStep? = null
        sdk.manager.setCallback(object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) { exit = exitStep }
        })
        sdk.manager.verify(DocumentType.INTERNATIONAL_PASSPORT) { verified = it }

        // MainScreen: the start card
        val main = ActivityScenario.launch<MainScreen>(next(MainScreen::class.java))
        compose.onNodeWithText(app.getString(R.string.btn_start_verificaion)).performClick()

        // the camera scan: a frame with the MRZ, a frame with the face, then the capture. The screen
        // binds no camera (Robolectric gives its context no display): without the camera permission
        // it skips the binding, and frames enter at its frame entry.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CameraXLiveActivity::class.java, next(CameraXLiveActivity::class.java)).setup().get()
        (camera.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        val scan = camera.scanController
        FaceDetection.feed(Face(Rect(100, 50, 300, 250), 0f, 1f, 1f, 0f))
        recognizer.next = CameraFrames.text("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        scan.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { AppConfig.getInstance().documentNumber != null }
        scan.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { scan.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(scan).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA) // the later screens ask for it again
        val scanned = ScanDocument.getInstance()

        // the chip: a passport whose DG1 holds the MRZ the camera read
        val nfcIntent = next(NfcActivity::class.java)
        val nfc = Robolectric.buildActivity(NfcActivity::class.java, nfcIntent).setup()
        NfcChips.pressStart(nfc.get())
        val dg1 = DG1File(MRZInfo("P", "UTO", "ERIKSSON", "ANNA MARIA", scanned.documentNo, "UTO",
            scanned.dateOfBirth, Gender.FEMALE, scanned.expiryDate, "ZE184226B")).encoded
        NfcChips.tap(nfc, SimulatedChipCardService(scanned.documentNo, scanned.dateOfBirth, scanned.expiryDate,
            mapOf(1 to dg1, 2 to NfcChips.dg2(), 11 to NfcChips.passportDg11("ERIKSSON<<ANNA<MARIA"), 12 to NfcChips.passportDg12())))
        NfcChips.awaitFaceFileKey()

        // the liveness instructions: Next
        val instructions = Robolectric.buildActivity(LivenessInstructionActivity::class.java,
            next(LivenessInstructionActivity::class.java)).setup().get()
        instructions.findViewById<View>(R.id.btn_next).performClick()

        // the skip-NFC liveness screen, a location fix, and the liveness check it launches
        val screen = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java, next(SkipNfcLiveNessActivity::class.java)).setup().get()
        shadowOf(screen.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.5880; longitude = 58.3829 })
        val launched = shadowOf(screen).nextStartedActivityForResult
        assertEquals(LiveNessActivity::class.java.name, launched.intent.component!!.className)
        // the camera screen left CameraX started on a device with no camera; the liveness device
        // (LivenessDriver.prepare) has a front camera, so CameraX starts again on it
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().also { f -> waitFor { f.isDone } }
        LivenessDriver.prepare()
        val liveness = LivenessDriver.open(active = true, passive = true, intent = launched.intent)
        LivenessDriver.frames(liveness, 11)
        LivenessDriver.runActive(liveness)
        LivenessDriver.settle(5000)
        shadowOf(screen).receiveResult(launched.intent, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent ?: Intent())
        waitFor(30_000) { verified != null && screen.isFinishing }
        main.close()

        assertEquals(listOf("MainScreen", "CameraXLiveActivity", "NfcActivity", "LivenessInstructionActivity",
            "SkipNfcLiveNessActivity"), screens)
        assertEquals(VerifySDKExitStep.Completed, exit)
        val id = (verified as ScanDocumentResult.ScanDocumentResponse).verificationId
        var fetched: ScanDocumentResult? = null
        sdk.manager.getVerificationResult(id) { fetched = it }
        waitFor { fetched != null }
        val result = fetched as ScanDocumentResult.GetScanResultResponse
        assertTrue(result.success)
        val data = result.data!!.data!!
        val artifacts = data.artifacts
        val run = AppConfig.getInstance()
        assertEquals(listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.OCR_FACE_IMAGE, ArtifactType.NFC_IMAGE,
            ArtifactType.ACTIVE_LIVENESS_IMAGE, ArtifactType.PASSIVE_LIVENESS_IMAGE).map { run.fileKey(it) },
            listOf(artifacts.frontSideImage, artifacts.ocrFaceImage, artifacts.nfcFaceImage,
                artifacts.activeLivenessImage, artifacts.passiveLiveNessImage))
        listOf(artifacts.frontSideImage, artifacts.ocrFaceImage, artifacts.nfcFaceImage, artifacts.activeLivenessImage,
            artifacts.passiveLiveNessImage).forEach { assertTrue(sdk.server.uploadedFile(it)!!.isNotEmpty()) }
        val details = data.verificationDetails
        assertEquals("Female", details.scan!!.sex)
        assertTrue(details.scan!!.mrzString!!.contains("L898902C3"))
        assertEquals("L898902C3", details.nfc!!.documentNumber)
        assertEquals("LONDON", details.nfc!!.placeOfBirth)
        assertEquals("2020-01-15", details.nfc!!.dateOfIssue)
        assertTrue(details.liveness!!.activeLivenessPass && details.liveness!!.passiveLivenessPass)
        assertEquals(23.588, data.metaData.geoLocation!!.latitude, 1e-6)
    }
}
