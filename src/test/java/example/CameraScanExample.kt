package example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.ViewRootImpl
import app.scan.BitmapCache
import app.scan.BarcodeDecoder
import app.scan.CameraFrames
import app.scan.CaptureCallback
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.text.TextRecognizer
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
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
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdkNew.R
import server.VerificationServer

/**
 * The document camera scan (README: "Start the SDK"), with Robolectric as the device: frames the
 * example makes (an MRZ text for a passport, an Oman ID card with a barcode made with zxing) go
 * through the camera screen's frame entry; it prints the fields read and the file keys the
 * stand-in server answered.
 */
@RunWith(RobolectricTestRunner::class)
class CameraScanExample {

    @get:Rule
    val sdk = SdkRule(VerificationServer.defaultSdkConfig().apply {
        listOf("is_nfc_scanning_enabled", "is_face_matching_enabled", "is_active_liveness_enabled",
            "is_passive_liveness_enabled").forEach { addProperty(it, false) }
    })

    private val app = RuntimeEnvironment.getApplication()
    private val recognizer = CameraFrames.Recognizer()
    private fun print(what: String, result: Any?) = println("[host] $what -> $result")

    private fun open(type: DocumentType, docName: Int): CameraXLiveActivity {
        SdkConfig.documentType = type
        AppConfig.getInstance().reset()
        // as the start router does before it opens the camera screen
        BitmapCache.getInstance().portraitBitmap = null
        val intent = Intent(app, CameraXLiveActivity::class.java).putExtra(app.getString(R.string.doc_key), app.getString(docName))
        val activity = Robolectric.buildActivity(CameraXLiveActivity::class.java, intent).setup().get()
        // the window shown, as the system shows an app's resumed screen (the Lottie animations play only then)
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        return activity
    }

    private fun printResult() {
        val c = AppConfig.getInstance()
        print("fields", "number=${c.documentNumber} birth=${c.dateOfBirth} expiry=${c.expiryDate} name=${c.fullName} sex=${c.sex}")
        for (type in listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.BACKSIDE_IMAGE, ArtifactType.OCR_FACE_IMAGE))
            print("file key ${type.value}", c.fileKey(type))
        print("next screen", shadowOf(app).nextStartedActivity?.component?.shortClassName)
    }

    private fun waitFor(done: () -> Boolean) = try { SdkRule.awaitMain(20_000, done) } catch (e: IllegalStateException) { print("waited", e.message) }

    @Test
    fun run() {
        CameraFrames.device(app)
        print("initialize", sdk.initialize())
        loadKoinModules(module { single<TextRecognizer> { recognizer.client } })
        FaceDetection.feed(Face(Rect(100, 50, 300, 250), 0f, 1f, 1f, 0f))

        // passport: a frame with the MRZ, a frame with the face, then the capture
        val passport = open(DocumentType.INTERNATIONAL_PASSPORT, R.string.e_passport).cameraOverlayManager
        recognizer.next = CameraFrames.text("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        passport.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { AppConfig.getInstance().documentNumber != null }
        passport.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { passport.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(passport).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        waitFor { AppConfig.getInstance().fileKey(ArtifactType.FRONTSIDE_IMAGE) != null && AppConfig.getInstance().fileKey(ArtifactType.OCR_FACE_IMAGE) != null }
        printResult()

        // Oman ID: the front's title, a frame with the face and the front capture, then the back with its MRZ and a barcode
        // (printed on the card's grey, not on pure white, which the screen takes for glare)
        val barcode = MultiFormatWriter().encode("28412345678", BarcodeFormat.CODE_128, 600, 160)
        val back = CameraFrames.card().apply {
            for (x in 0 until barcode.width) for (y in 0 until barcode.height)
                setPixel(100 + x, 500 + y, if (barcode[x, y]) Color.BLACK else Color.LTGRAY)
        }
        print("barcode on the card back (zxing)", BarcodeDecoder.decodeBarcode(Bitmap.createBitmap(back, 100, 500, 600, 160)))
        val oman = open(DocumentType.OMAN_ID, R.string.id_card).cameraOverlayManager
        recognizer.next = CameraFrames.text("SULTANATE OF OMAN", "IDENTITY CARD")
        oman.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { oman.viewModel.state.isReady.value == true }
        oman.analyzeProxy(CameraFrames.frame(CameraFrames.card()))
        waitFor { oman.viewModel.state.isCaptureRequested.value == true }
        CaptureCallback(oman).onCaptureSuccess(CameraFrames.frame(CameraFrames.card()))
        waitFor { oman.viewModel.state.isSuccess.value == false }
        recognizer.next = CameraFrames.text("ROYAL OMAN POLICE", "D.G. OF CIVIL STATUS")
        oman.analyzeProxy(CameraFrames.frame(back))
        waitFor { oman.viewModel.state.backReady.value == true }
        recognizer.next = CameraFrames.text("IDOMN1234567897<<<<<<<<<<<<<<<",
            "8501019M3001019OMN<<<<<<<<<<<4", "ALBALUSHI<<AHMED<SAID<<<<<<<<<")
        oman.analyzeProxy(CameraFrames.frame(back))
        waitFor { AppConfig.getInstance().documentNumber != null }
        CaptureCallback(oman).onCaptureSuccess(CameraFrames.frame(back))
        waitFor { AppConfig.getInstance().fileKey(ArtifactType.BACKSIDE_IMAGE) != null }
        printResult()
    }
}
