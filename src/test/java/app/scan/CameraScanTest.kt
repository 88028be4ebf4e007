/*
 * Drives the document camera scan from start to finish under Robolectric. Each test opens the
 * camera screen with a fake text recognizer served by Koin, then feeds it JPEG frames whose
 * recognized text, faces or barcodes it chooses. It then waits on scan state, stored file keys and
 * the next started activity. The recognizer's answer is changed between frames, so the order of
 * those assignments and analyzeProxy calls decides which side or field each frame gives.
 * AppConfig, ScanDocument and BitmapCache are singletons that carry state between screens, and
 * openScreen resets them.
 */
package app.scan

import android.content.Intent
import android.graphics.Rect
import android.view.ViewRootImpl
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.ScanDocument
import app.scan.model.SdkConfig
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.text.TextRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.lifecycle.Observer
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import java.lang.reflect.Proxy
import app.scan2.CameraScanViewModel
import app.scan2.ScanDocumentViewModel
import app.scan2.ScanViewModel
import rentabex.verify.sdk.model.DocumentVerification
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import rentabex.verify.sdk.model.ScanDocumentResult
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import server.VerificationServer

/** The document camera scan, from camera frames to parsed fields, file keys and the next screen. */
@RunWith(RobolectricTestRunner::class)
class CameraScanTest {

    /**
     * Turns off NFC scanning, face matching and both liveness checks in the config the rule
     * serves. With these four off, every finished scan here is expected to hand over to
     * SkipNfcLiveNessActivity.
     */
    @get:Rule
    val sdk = SdkRule(VerificationServer.defaultSdkConfig().apply {
        listOf("is_nfc_scanning_enabled", "is_face_matching_enabled", "is_active_liveness_enabled",
            "is_passive_liveness_enabled").forEach { addProperty(it, false) }
    })

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One fake recognizer serves the whole test instance. openScreen registers its client, and
     * tests choose what the next frame reads by assigning next before calling analyzeProxy.
     */
    private val recognizer = CameraFrames.Recognizer()

    /**
     * The document type and the singleton resets come after SDK initialization. The recognizer
     * module is loaded before the activity is built, so a TextRecognizer lookup during setup
     * resolves to the fake client. Calling this twice in one test starts the second scan from
     * reset state.
     */
    private fun openScreen(type: DocumentType, docName: Int): CameraXLiveActivity {
        CameraFrames.device(app)
        assertTrue(sdk.initialize().first)
        SdkConfig.documentType = type
        AppConfig.getInstance().reset() // as the start router does
        // Clearing the cached portrait means a later non-null check can only pass on a face crop
        // made by this screen.
        BitmapCache.getInstance().portraitBitmap = null
        loadKoinModules(module { single<TextRecognizer> { recognizer.client } })
        val intent = Intent(app, CameraXLiveActivity::class.java).putExtra(app.getString(R.string.doc_key), app.getString(docName))
        // Robolectric's setup() takes the activity through create, start and resume before the
        // test feeds it frames.
        val activity = Robolectric.buildActivity(CameraXLiveActivity::class.java, intent).setup().get()
        // the window shown, as the system shows an app's resumed screen (the Lottie animations play only then)
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        return activity
    }

    @Test
    fun passportFramesGiveFieldsFileKeysAndTheNextScreen() {
        val activity = openScreen(DocumentType.INTERNATIONAL_PASSPORT, R.string.e_passport)
        val controller = activity.scanController
        val card = CameraFrames.card()

        // a frame whose text holds the MRZ
        recognizer.next = CameraFrames.text(
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        // The field checks wait until the scan has stored a document number for this frame. The
        // number, birth date and expiry come from the second MRZ line as six-digit dates, for
        // example 740812 for the birth date.
        controller.analyzeProxy(CameraFrames.frame(card))
        SdkRule.awaitMain { AppConfig.getInstance().documentNumber != null }
        assertEquals("L898902C3", ScanDocument.getInstance().documentNo)
        assertEquals("740812", ScanDocument.getInstance().dateOfBirth)
        assertEquals("120415", ScanDocument.getInstance().expiryDate)

        // the next frame shows the face; the camera then captures the page
        FaceDetection.feed(Face(Rect(100, 50, 300, 250), 0f, 1f, 1f, 0f))
        controller.analyzeProxy(CameraFrames.frame(card))
        SdkRule.awaitMain { controller.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(controller).onCaptureSuccess(CameraFrames.frame(card))

        // This wait gets a longer limit because it covers the upload. Both the page and the
        // cropped face need file keys before the server is asked for the uploaded page.
        SdkRule.awaitMain(20_000) {
            AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE) != null &&
                AppConfig.getInstance().fileKey(ArtifactType.OCR_FACE_IMAGE) != null
        }
        assertNotNull(sdk.server.uploadedFile(AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE)!!))
        // nextStartedActivity consumes the recorded intent. The document name extra given to the
        // camera screen must be passed on unchanged to the next one.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SkipNfcLiveNessActivity::class.java.name, next.component!!.className)
        assertEquals(app.getString(R.string.e_passport), next.getStringExtra(app.getString(R.string.doc_key)))

        // a second scan in the same app run starts from a clean state
        val second = openScreen(DocumentType.OMAN_ID, R.string.id_card).scanController
        recognizer.next = CameraFrames.text("SULTANATE OF OMAN", "IDENTITY CARD")
        second.analyzeProxy(CameraFrames.frame(card))
        SdkRule.awaitMain { second.viewModel.state.isReady.value == true }
    }

    @Test
    fun idCardFrontThenBackGiveBothFileKeysAndTheNextScreen() {
        // The front takes two frames: the Oman titles with a fed face make the first frame ready,
        // and the second requests the capture.
        val controller = openScreen(DocumentType.OMAN_ID, R.string.id_card).scanController
        FaceDetection.feed(Face(Rect(100, 50, 300, 250), 0f, 1f, 1f, 0f))
        recognizer.next = CameraFrames.text("SULTANATE OF OMAN", "IDENTITY CARD")
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { controller.viewModel.state.isReady.value == true }
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { controller.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(controller).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        // the card-flip animation ends and the screen asks for the back
        SdkRule.awaitMain(20_000) { controller.viewModel.state.isSuccess.value == false }

        // The back also takes two steps. Its title lines alone mark it ready, then the three MRZ
        // lines must give document number 123456789 before the back is captured.
        recognizer.next = CameraFrames.text("ROYAL OMAN POLICE", "D.G. OF CIVIL STATUS")
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { controller.viewModel.state.backReady.value == true }
        recognizer.next = CameraFrames.text("IDOMN1234567897<<<<<<<<<<<<<<<",
            "8501019M3001019OMN<<<<<<<<<<<4", "ALBALUSHI<<AHMED<SAID<<<<<<<<<")
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { ScanDocument.getInstance().documentNo == "123456789" }
        CaptureCallback(controller).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))

        // The front's key, stored before the flip, must still be present once the back's key
        // arrives. peekNextStartedActivity waits without consuming the intent that the final
        // assertion takes.
        SdkRule.awaitMain(20_000) { AppConfig.getInstance().fileKey(ArtifactType.BACKSIDE_IMAGE) != null }
        assertNotNull(AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE))
        SdkRule.awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SkipNfcLiveNessActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** The front's face found and cropped, the front captured, its flip animation ended and its image uploaded. */
    private fun captureFront(controller: ScanController) {
        FaceDetection.feed(Face(Rect(100, 50, 300, 250), 0f, 1f, 1f, 0f))
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { controller.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(controller).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        // Both conditions are needed. The front key shows the upload finished, and isSuccess
        // returning to false shows the flip ended, so the caller's next frame is read as the back.
        SdkRule.awaitMain(20_000) {
            AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE) != null && controller.viewModel.state.isSuccess.value == false
        }
    }

    /** A back frame whose barcode [value] lies in [box] ends the scan: the back captured and uploaded, the next screen. */
    private fun captureBackByBarcode(controller: ScanController, value: String, box: Rect): DocumentVerification {
        // The barcode is drawn into a grey card at box, so documentNumber only takes the value if
        // the scan reads that region of the frame. The captured image is a plain card.
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.barcodeCard(value, box)))
        SdkRule.awaitMain { controller.viewModel.state.documentNumber.value == value }
        CaptureCallback(controller).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain(20_000) { AppConfig.getInstance().fileKey(ArtifactType.BACKSIDE_IMAGE) != null }
        SdkRule.awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SkipNfcLiveNessActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        var built: DocumentVerification? = null
        // The verification is built through the callback. The test waits for it, checks that the
        // barcode value carried through, and returns it for the caller's MRZ checks.
        GlobalContext.get().get<ScanViewModel>().runVerification(0.0, 0.0) { built = it }
        SdkRule.awaitMain { built != null }
        assertEquals(value, built!!.data!!.barcode!!.value)
        return built!!
    }

    /**
     * Native graphics: the scan hands ZXing a greyscale copy drawn on a Canvas, which legacy graphics leave blank.
     * In a 720x1280 frame the card crop is x 64-656, y 538-884; a barcode read from its bottom strip (the Saudi front
     * and the Qatari back) lies in y 790-880, x 75-345; the Saudi back's, read from the crop's middle right, in
     * y 660-760, x 330-640.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun barcodeCardsAreReadByZxingFromTheirCameraFrames() {
        // Qatar: the front's header, its face and capture, then the back's barcode
        val qatar = openScreen(DocumentType.QATARI_ID, R.string.qatar_id).scanController
        // Qatar's front is found by its header text, so readiness comes before captureFront adds
        // the face and capture.
        recognizer.next = CameraFrames.text("State of Qatar", "Residency Permit")
        qatar.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { qatar.viewModel.state.isReady.value == true }
        captureFront(qatar)
        // openScreen cleared the cached portrait, so a non-null value here is the crop from this
        // Qatar front.
        assertNotNull(BitmapCache.getInstance().portraitBitmap)
        // A Qatari back read only through its barcode leaves the verification's MRZ null.
        assertEquals(null, captureBackByBarcode(qatar, "28763412345", Rect(75, 790, 345, 880)).data!!.scan!!.mrz)

        // Saudi: the front's barcode, its face and capture, then the back's header, MRZ and barcode
        val ksa = openScreen(DocumentType.SAUDI_ID, R.string.ksa_id).scanController
        // The Saudi front is a barcode card in the bottom strip, and the ready wait shows it was
        // taken as the front.
        ksa.analyzeProxy(CameraFrames.frame(CameraFrames.barcodeCard("1098765432", Rect(75, 790, 345, 880))))
        SdkRule.awaitMain { ksa.viewModel.state.isReady.value == true }
        captureFront(ksa)
        recognizer.next = CameraFrames.text("KINGDOM OF SAUDI ARABIA", "MINISTRY OF INTERIOR", "NATIONAL ID CARD")
        ksa.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { AppConfig.getInstance().isIdCard == true }
        val mrz = listOf("IDSAU1012345675<<<<<<<<<<<<<<<", "8501019M3001019SAU<<<<<<<<<<<2", "ALQAHTANI<<SAAD<<<<<<<<<<<<<<<")
        recognizer.next = CameraFrames.text(*mrz.toTypedArray())
        ksa.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { AppConfig.getInstance().mrzLine3 != null }
        val scan = captureBackByBarcode(ksa, "10987654321234", Rect(330, 660, 640, 760)).data!!.scan!!
        assertEquals(mrz.joinToString("\n"), scan.mrz)
        assertEquals("1985-01-01", scan.dateOfBirth)
        assertEquals("ALQAHTANI SAAD", scan.givenName)
        assertEquals("1098765432", AppConfig.getInstance().firstBarcode)
    }

    /** ML Kit's answer for a frame that ZXing could not read: a frame that no barcode of it is taken from goes back once. */
    @Test
    fun aFrameOfBarcodesIsReleasedOnceWhenNoneIsTaken() {
        val qatar = openScreen(DocumentType.QATARI_ID, R.string.qatar_id).scanController
        // Builds ML Kit barcodes over a reflective BarcodeSource whose raw value is the given
        // string, whose int getters answer 0 and whose other getters answer null.
        fun barcode(raw: String?) = Barcode(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BarcodeSource::class.java)) { _, m, _ ->
            if (m.name == "getRawValue") raw else if (m.returnType == Int::class.javaPrimitiveType) 0 else null
        } as BarcodeSource)
        // Counts close() calls on a frame proxy after BarcodeResultHandler handles the barcodes,
        // giving how many times the frame was released.
        fun closes(vararg values: String?): Int {
            var closed = 0
            val frame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
                if (m.name == "close") closed++
                null
            } as ImageProxy
            BarcodeResultHandler(qatar, frame)(values.map { barcode(it) })
            return closed
        }
        // Two barcodes with no raw value still close the frame exactly once.
        assertEquals(1, closes(null, null))
        // a short value before the card's number; with no face crop yet the number's frame is released
        assertEquals(1, closes("123", "28763412345"))
        // The screen is ready after the second case, so the card number was taken even though its
        // frame was released.
        assertTrue(qatar.viewModel.state.isReady.value!!)
    }

    @Test
    fun aPageWithNoFaceFoundCannotBeSubmittedWithoutItsFaceImage() {
        val controller = openScreen(DocumentType.INTERNATIONAL_PASSPORT, R.string.e_passport).scanController
        FaceDetection.feed() // the face detector finds no face on the page
        recognizer.next = CameraFrames.text(
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { AppConfig.getInstance().documentNumber != null }
        // The second frame reaches the face step. With no face fed, the crop fails and cropFailed
        // is set.
        controller.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        SdkRule.awaitMain { AppConfig.getInstance().cropFailed }

        // Without a face crop, the submission view model will not proceed when the OCR face image
        // is among the required artifacts.
        val submission = GlobalContext.get().get<ScanDocumentViewModel>()
        assertFalse(submission.canProceedWithArtifacts(listOf(ArtifactType.OCR_FACE_IMAGE.value)))
    }

    @Test
    fun uploadStoresTheAnsweredFileKeyAndARefusedUploadStoresNone() {
        // Only initialization is needed here: no camera screen is opened, and the view models come
        // straight from Koin.
        CameraFrames.device(app)
        assertTrue(sdk.initialize().first)
        val viewModel = GlobalContext.get().get<CameraScanViewModel>()
        val results = mutableListOf<ScanDocumentResult>()
        // observeForever gathers every non-null result, so the Error from the second upload is
        // seen whenever it arrives.
        GlobalContext.get().get<ScanDocumentViewModel>().scanResult.observeForever(Observer { r -> r?.let { results.add(it) } })

        // A 200x100 landscape card is enough for an upload; no scan state is involved.
        viewModel.uploadImage(CameraFrames.card(200, 100), ArtifactType.BACKSIDE_IMAGE)
        SdkRule.awaitMain { AppConfig.getInstance().fileKey(ArtifactType.BACKSIDE_IMAGE) != null }
        assertNotNull(sdk.server.uploadedFile(AppConfig.getInstance().fileKey(ArtifactType.BACKSIDE_IMAGE)!!))

        // With the access tokens expired, the second upload must end in an Error result and store
        // no front key.
        sdk.server.expireAccessTokens()
        viewModel.uploadImage(CameraFrames.card(200, 100), ArtifactType.FRONTSIDE_IMAGE)
        SdkRule.awaitMain { results.any { it is ScanDocumentResult.Error } }
        assertEquals(null, AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE))
    }
}
