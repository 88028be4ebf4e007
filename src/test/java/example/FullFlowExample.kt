package example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.SdkConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkInitProvider
import server.VerificationServer
import java.io.ByteArrayOutputStream

/**
 * One verification from `verify` to its id and back (issue 8), with Robolectric as the host and the
 * stand-in server on the QA base URL's port. The document camera screens are not driven here: their
 * outcome is fed as they leave it (the MRZ lines read and the front, back and face images uploaded
 * through the shared ScanDocumentViewModel), and the run goes on from SkipNfcLiveNessActivity, where
 * the liveness check's answer (its two images) and a location fix are fed. The chip read is off in
 * this client's configuration.
 */
@RunWith(RobolectricTestRunner::class)
class FullFlowExample {

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun print(what: String, result: Any?) = println("[host] $what -> $result")

    private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    @Test
    fun run() {
        Robolectric.setupContentProvider(SdkInitProvider::class.java)
        val config = VerificationServer.defaultSdkConfig().apply { addProperty("is_nfc_scanning_enabled", false) }
        val server = VerificationServer.start(8081, mapOf("demo-key" to "demo-secret"), config, 3600)
        try {
            val sdk = VerifySDKManager.getInstance()
            sdk.setCallback(object : VerifySDKCallback {
                override fun onSDKExit(exitStep: VerifySDKExitStep) = print("onSDKExit", exitStep)
            })
            sdk.setEnvironment(VerifySdkEnvironment.QA)
            var initialized = false
            sdk.initialize("demo-key", "demo-secret", "en", null, object : AuthCallback {
                override fun initializeResponse(result: Boolean, message: String?) {
                    print("initialize", "result=$result, message=$message")
                    initialized = true
                }
            })
            waitFor { initialized }

            var verified: ScanDocumentResult? = null
            sdk.verify(DocumentType.OMAN_ID) { verified = it; print("verify(OMAN_ID) callback", it) }

            // --- what the document camera screens leave behind ---
            val app = RuntimeEnvironment.getApplication()
            AppConfig.getInstance().apply {
                mrzLine1 = "I<UTOD231458907<<<<<<<<<<<<<<<"
                mrzLine2 = "7408122F1204159UTO<<<<<<<<<<<6"
                mrzLine3 = "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"
                sex = "F"
            }
            val documents = GlobalContext.get().get<app.scan2.ScanDocumentViewModel>()
            for (type in listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.BACKSIDE_IMAGE, ArtifactType.OCR_FACE_IMAGE)) {
                val part = MultipartBody.Part.createFormData("file", "${type.value}.jpg",
                    jpeg(320, 200).toRequestBody("image/jpeg".toMediaType()))
                documents.uploadArtifact(SdkConfig.token!!, SdkConfig.configurationKey, part, type.value)
                waitFor { AppConfig.getInstance().fileKey(type) != null }
            }

            // --- the skip-NFC liveness screen ---
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
            val screen = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java).setup().get()
            shadowOf(screen.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.5880; longitude = 58.3829 })
            val liveness = shadowOf(screen).nextStartedActivityForResult
            println("[sdk]  liveness check launched: ${liveness.intent.component!!.shortClassName}")
            AppConfig.getInstance().activeLivenessImage = jpeg(640, 480)
            AppConfig.getInstance().passiveLivenessImage = jpeg(480, 640)
            shadowOf(screen).receiveResult(liveness.intent, Activity.RESULT_OK, Intent())
            waitFor { verified != null && screen.isFinishing }
            println("[sdk]  liveness screen finished: ${screen.isFinishing}")

            val id = (verified as? ScanDocumentResult.ScanDocumentResponse)?.verificationId ?: ""
            println("[host] verification id: $id")
            var fetched: ScanDocumentResult? = null
            sdk.getVerificationResult(id) { fetched = it }
            waitFor { fetched != null }
            val result = fetched as? ScanDocumentResult.GetScanResultResponse
            print("getVerificationResult($id)", "success=${result?.success}, message=${result?.message}")
            val data = result?.data?.data
            print("  artifacts", data?.artifacts)
            print("  scan", data?.verificationDetails?.scan?.let { "mrzString=${it.mrzString}, sex=${it.sex}" })
            print("  liveness", data?.verificationDetails?.liveness)
            print("  metadata", data?.metaData?.let { "geoLocation=${it.geoLocation}, device=${it.deviceType} ${it.deviceVersion} ${it.deviceModel}" })
            print("  status", data?.status)
        } finally {
            server.stop()
            stopKoin()
        }
    }
}
