/*
 * Robolectric tests drive SkipNfcLiveNessActivity against the loopback VerificationServer held by
 * SdkRule. openScreen initializes the SDK and starts an OMAN_ID verification whose callbacks fill
 * result and exit. It then grants camera and fine location and builds the activity, which leaves a
 * LiveNessActivity launch pending. answerLiveness stands in for that launch: it puts JPEG bytes in
 * the AppConfig singleton, then hands back a result code. awaitSubmission reads the stored body
 * back from the server by the response's id. Tests needing another sdk_config replace the server
 * before openScreen, since the server sends sdk_config only in its login answer.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.view.View
import app.scan.model.AppConfig
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import server.VerificationServer
import java.io.ByteArrayOutputStream

/** The skip-NFC liveness screen, from its liveness launch to the verification on the server. */
@RunWith(RobolectricTestRunner::class)
class SkipNfcLivenessFlowTest {

    @get:Rule
    val sdk = SdkRule(
        // the liveness checks on; no chip and no document camera reading, unless a test turns them on
        VerificationServer.defaultSdkConfig().apply {
            // addProperty replaces the true each of these flags has in defaultSdkConfig, so the
            // liveness, face-matching and instruction flags stay on.
            listOf("is_nfc_scanning_enabled", "is_ocr_enabled", "is_mrz_enabled").forEach { addProperty(it, false) }
        }
    )

    /**
     * Filled by the verify callback once the screen submits; tests that expect no submission
     * assert it stays null.
     */
    private var result: ScanDocumentResult? = null
    private var exit: VerifySDKExitStep? = null

    /** initialize, verify with a callback, and the screen opened with its liveness check launched. */
    private fun openScreen(): SkipNfcLiveNessActivity {
        assertTrue(sdk.initialize().first)
        sdk.manager.setCallback(object : VerifySDKCallback {
            override fun onSDKExit(exitStep: VerifySDKExitStep) { exit = exitStep }
        })
        sdk.manager.verify(DocumentType.OMAN_ID) { result = it }
        // Both permissions are granted before the activity is built, so they are in place from its
        // creation.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java).setup().get()
    }

    /**
     * A blank bitmap at JPEG quality 90; the tests only need the bytes to be non-empty.
     */
    private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Answers the liveness launch as LiveNessActivity does: its images in AppConfig, then the result code. */
    private fun answerLiveness(activity: SkipNfcLiveNessActivity, resultCode: Int, active: Boolean = true, passive: Boolean = true) {
        // Takes the pending launch off the shadow's queue, so each call answers one launch; the
        // class-name check fails if the screen launched anything else.
        val launched = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LiveNessActivity::class.java.name, launched.intent.component!!.className)
        // The images are set before receiveResult so they are already in AppConfig when the result
        // arrives; the active one is 640x480, the passive 480x640.
        if (active) AppConfig.getInstance().activeLivenessImage = jpeg(640, 480)
        if (passive) AppConfig.getInstance().passiveLivenessImage = jpeg(480, 640)
        shadowOf(activity).receiveResult(launched.intent, resultCode, Intent())
    }

    private fun feedLocation(activity: Activity, latitude: Double, longitude: Double) {
        val manager = activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
        })
    }

    /**
     * Polls the main looper until the verify callback fires. The cast throws if the result is not
     * a ScanDocumentResponse. result must be true even for a report with status 2.
     */
    private fun awaitSubmission(timeoutMs: Long = 15_000): JsonObject {
        SdkRule.awaitMain(timeoutMs) { result != null }
        val response = result as ScanDocumentResult.ScanDocumentResponse
        assertTrue(response.result)
        return sdk.server.submittedVerification(response.verificationId)
    }

    @Test
    fun livenessImagesAreUploadedAndTheVerificationReachesTheHost() {
        val activity = openScreen()
        feedLocation(activity, 23.58, 58.38)
        // The fix is fed before the result that sets off the submission; without it the
        // coordinates go out as 0.0, as a later test shows.
        answerLiveness(activity, Activity.RESULT_OK)

        val stored = awaitSubmission()
        assertEquals(VerifySDKExitStep.Completed, exit)
        val artifacts = stored.getAsJsonObject("artifacts")
        for (key in listOf("active_liveness_image", "passive_liveness_image")) {
            assertTrue(sdk.server.uploadedFile(artifacts.get(key).asString)!!.isNotEmpty())
        }
        // Status 1 is what the server's fetch names passed, and 2 failed.
        assertEquals(1, stored.get("status").asInt)
        val location = stored.getAsJsonObject("metadata").getAsJsonObject("geo_location")
        assertEquals(23.58, location.get("latitude").asDouble, 0.0)
        assertEquals(58.38, location.get("longitude").asDouble, 0.0)
        SdkRule.awaitMain { activity.isFinishing }
    }

    @Test
    fun withOnlyTheActiveCheckOnItsPassIsTheOneSubmitted() {
        // Stopping the rule's server and starting one with passive liveness off, under the same
        // client key and secret, changes the sdk_config the next login receives.
        sdk.server.stop()
        sdk.server = VerificationServer.start(8081, mapOf(SdkRule.CLIENT_KEY to SdkRule.CLIENT_SECRET),
            VerificationServer.defaultSdkConfig().apply {
                listOf("is_nfc_scanning_enabled", "is_ocr_enabled", "is_mrz_enabled", "is_passive_liveness_enabled")
                    .forEach { addProperty(it, false) }
            }, 3600)
        // passive = false leaves no passive image in AppConfig, matching the disabled check.
        answerLiveness(openScreen(), Activity.RESULT_OK, passive = false)

        val liveness = awaitSubmission().getAsJsonObject("data").getAsJsonObject("liveness")
        assertTrue(liveness.get("active_liveness_pass").asBoolean)
        assertFalse(liveness.get("passive_liveness_pass").asBoolean)
    }

    @Test
    fun withoutALocationFixTheVerificationGoesOutAtZeroZero() {
        val activity = openScreen()
        answerLiveness(activity, Activity.RESULT_OK)

        val location = awaitSubmission().getAsJsonObject("metadata").getAsJsonObject("geo_location")
        assertEquals(0.0, location.get("latitude").asDouble, 0.0)
        assertEquals(0.0, location.get("longitude").asDouble, 0.0)
    }

    @Test
    fun cancelledLivenessExitsWithLivenessCancelled() {
        val activity = openScreen()
        // A cancelled launch gets no images, and the screen must exit without any submission.
        answerLiveness(activity, Activity.RESULT_CANCELED, active = false, passive = false)

        assertEquals(VerifySDKExitStep.LivenessCancelled, exit)
        assertTrue(activity.isFinishing)
        assertNull(result)
    }

    @Test
    fun missingArtifactsAreReportedAsAFailedVerification() {
        // document reading on, but the earlier screens left no front, back or face image; the
        // submission retries its uploads for about half a minute before reporting them missing
        sdk.server.stop()
        sdk.server = VerificationServer.start(8081, mapOf(SdkRule.CLIENT_KEY to SdkRule.CLIENT_SECRET),
            VerificationServer.defaultSdkConfig().apply { addProperty("is_nfc_scanning_enabled", false) }, 3600)
        val activity = openScreen()
        feedLocation(activity, 1.0, 2.0)
        answerLiveness(activity, Activity.RESULT_OK)

        val stored = awaitSubmission(timeoutMs = 60_000)
        // Status 2 marks a failed report; the notes name the three missing artifacts in this
        // order, comma-separated, which is how the server splits them.
        assertEquals(2, stored.get("status").asInt)
        assertEquals("FRONTSIDE_IMAGE_ARTIFACTS_ERROR,BACKSIDE_IMAGE_ARTIFACTS_ERROR,FACE_IMAGE_ARTIFACTS_ERROR",
            stored.get("status_notes").asString)
        // The liveness image is still uploaded even though the document images are missing.
        assertTrue(stored.getAsJsonObject("artifacts").get("active_liveness_image").asString.isNotEmpty())
    }

    @Test
    fun aRefusedUploadShowsTheErrorAndSubmitsNothing() {
        val activity = openScreen()
        // a server that no longer knows the SDK's tokens refuses the upload (and the token refresh)
        sdk.server.stop()
        // The new server starts with empty token maps, so the tokens from openScreen's login are
        // unknown to it and both upload and refresh get 401.
        sdk.server = VerificationServer.start(8081, mapOf(SdkRule.CLIENT_KEY to SdkRule.CLIENT_SECRET))
        answerLiveness(activity, Activity.RESULT_OK)

        // The refusal shows as a visible retry button with the generic error text; AppConfig marks
        // liveness failed.
        SdkRule.awaitMain { activity.binding.retryButton.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.some_thing_went_wrong), activity.binding.validatingText.text.toString())
        assertTrue(AppConfig.getInstance().livenessFailed)
        assertNull(result)
    }
}
