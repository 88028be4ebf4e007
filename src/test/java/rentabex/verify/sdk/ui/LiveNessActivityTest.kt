/*
 * Each test opens LiveNessActivity through LivenessDriver, which feeds frames at onFrame and sets
 * what the face detectors and the liveness model report, then reads the screen's action, views and
 * finishing result code, plus the images, score and retry flags left in AppConfig. The @Before
 * must run first: prepare() grants the camera permission, registers a front camera and feeds a
 * face inside the oval. open() then chooses the active and passive checks through SdkConfig before
 * it builds the screen. Time moves only through settle, so capture delays and the countdown are
 * reached by advancing the main looper clock by explicit amounts.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.view.View
import android.widget.TextView
import app.liveness.ui.LivenessAction
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import app.scan.model.AppConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.nio.ByteBuffer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.google.mlkit.vision.face.FaceDetection
import rentabex.mv.engine.FaceDetectors
import rentabex.mv.liveness.CoverViews
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.ui.LivenessDriver.face
import rentabex.verify.sdk.ui.LivenessDriver.frames
import rentabex.verify.sdk.ui.LivenessDriver.open
import rentabex.verify.sdk.ui.LivenessDriver.runActive
import rentabex.verify.sdk.ui.LivenessDriver.settle
import rentabex.verify.sdk.ui.LivenessDriver.step
import rentabex.verify.sdkNew.R

/** The liveness screen's checks, its action rules, countdown, retries and back dialog. */
@RunWith(RobolectricTestRunner::class)
class LiveNessActivityTest {

    @get:Rule
    val sdk = SdkRule()

    /**
     * A getter, so AppConfig.getInstance() is called again on every read and the assertions see
     * what the screen wrote during the test.
     */
    private val run get() = AppConfig.getInstance()

    @Before
    fun device() {
        sdk.manager // the host app has the SDK (and so Koin) started before any screen opens
        LivenessDriver.prepare()
    }

    /**
     * Both parts are needed: finishing alone does not tell a pass (RESULT_OK) from a timeout or a
     * back press (RESULT_CANCELED).
     */
    private fun assertDone(a: LiveNessActivity, result: Int) {
        assertTrue(a.isFinishing)
        assertEquals(result, shadowOf(a).resultCode)
    }

    @Test
    fun activeCheckPassesEachActionThenCapturesAndReturnsOk() {
        val a = open(active = true, passive = false)
        runActive(a)
        // After the last action the clock moves 5 s, so the capture and the finish happen before
        // the assertions run.
        settle(5000)
        assertNotNull(run.activeLivenessImage)
        // prepare feeds 0.99 to the liveness model, and the stored score is 99.
        assertEquals(99, run.livenessScore)
        assertDone(a, Activity.RESULT_OK)
    }

    @Test
    fun passiveCheckCountsConfidentFramesThenCapturesAndReturnsOk() {
        val a = open(active = false, passive = true)
        // Ten confident frames are not yet enough. The eleventh frame completes the passive check,
        // so the image is still null at this point and is set only after frames(a, 1).
        frames(a, 10)
        assertNull(run.passiveLivenessImage)
        frames(a, 1)
        settle(5000)
        assertNotNull(run.passiveLivenessImage)
        assertEquals(99, run.livenessScore)
        assertDone(a, Activity.RESULT_OK)
    }

    @Test
    fun bothChecksRunPassiveFirstThenTheActions() {
        val a = open(active = true, passive = true)
        // With both checks on, the same eleven frames finish the passive part first. The screen
        // then waits at FACE_CHECK for the active actions, and no extra settle is needed before
        // the assertions.
        frames(a, 11)
        assertTrue(a.passiveCompleted)
        assertNotNull(run.passiveLivenessImage)
        assertEquals(LivenessAction.FACE_CHECK, a.currentAction)
        runActive(a)
        settle(5000)
        assertNotNull(run.activeLivenessImage)
        assertDone(a, Activity.RESULT_OK)
    }

    @Test
    fun actionsPassOnlyInOrderAndPastTheirThresholds() {
        val a = open(active = true, passive = false)
        frames(a, 10)
        // The next loop shows faces that belong to other actions, so none of them may advance the
        // screen. The sign of the yaw matters: a left turn needs +35, and a yaw of 30 is below the
        // threshold.
        step(a, face(0f), LivenessAction.TURN_HEAD_LEFT)
        // the other actions' faces, a right turn and a turn of just 30 degrees leave the left turn asked for
        for (f in listOf(face(0f, smile = 0.95f), face(0f, eyes = 0.05f), face(-35f), face(30f))) {
            step(a, f, LivenessAction.TURN_HEAD_LEFT)
        }
        step(a, face(35f), LivenessAction.TURN_HEAD_RIGHT)
        // A right turn needs -35 the same way, so -30 leaves the screen waiting.
        step(a, face(-30f), LivenessAction.TURN_HEAD_RIGHT)
        step(a, face(-35f), LivenessAction.BLINK)
        // A blink needs an eye-open value of 0.05. A value of 0.1 is too open, and a smile of 0.75
        // is too small (runActive passes it with 0.95).
        step(a, face(0f, eyes = 0.1f), LivenessAction.BLINK)
        step(a, face(0f, eyes = 0.05f), LivenessAction.SMILE)
        step(a, face(0f, smile = 0.75f), LivenessAction.SMILE)
        // The smile was never done, so no active capture was taken.
        assertNull(run.activeLivenessImage)
    }

    @Test
    fun aPauseAtAPromptKeepsTheCheckGoing() {
        val a = open(active = true, passive = false)
        frames(a, 10)
        step(a, face(0f), LivenessAction.TURN_HEAD_LEFT)
        // the head turned the wrong way, then held straight, for a few frames each
        for (f in listOf(face(-40f), face(0f))) {
            FaceDetection.feed(f)
            frames(a, 4)
        }
        step(a, face(40f), LivenessAction.TURN_HEAD_RIGHT)
    }

    @Test
    fun aFaceOutsideTheOvalPausesTheCheck() {
        // This is fed before open, so even the first frames see the face box in the frame's
        // corner. After 14 frames, past the ten warm-up frames, the check has still not left
        // FACE_CHECK.
        FaceDetectors.feed(LivenessDriver.outside)
        val a = open(active = true, passive = false)
        frames(a, 14)
        assertEquals(LivenessAction.FACE_CHECK, a.currentAction)
        assertEquals(View.VISIBLE, a.binding.hintText.visibility)
        assertEquals(a.getString(R.string.face_outside), a.binding.hintText.text)

        FaceDetectors.feed(LivenessDriver.inside)
        frames(a, 10)
        step(a, face(0f), LivenessAction.TURN_HEAD_LEFT)
        assertEquals(View.GONE, a.binding.hintText.visibility)
    }

    @Test
    fun countdownShowsRetryWhileTriesRemainThenCancelsWithTheMaxRetriesFlag() {
        val a = open(active = true, passive = false)
        frames(a, 1)
        // Each round sees one frame and then 15.5 s of clock with no progress, which lets the
        // countdown run out. Every round but the last shows the fail layout, and the rescan button
        // hides it and restarts at FACE_CHECK.
        repeat(a.maxRetries - 1) {
            settle(15_500)
            assertEquals(View.VISIBLE, a.binding.lyoutScanFail.visibility)
            assertFalse(a.isFinishing)
            a.binding.btnRescanningDocuments.performClick()
            assertEquals(View.GONE, a.binding.lyoutScanFail.visibility)
            assertEquals(LivenessAction.FACE_CHECK, a.currentAction)
        }
        // The last timeout uses up maxRetries and cancels. Only the active flag is set, because
        // the passive check was off.
        settle(15_500)
        assertDone(a, Activity.RESULT_CANCELED)
        assertTrue(run.activeLivenessMaxRetriesExceeded)
        assertFalse(run.passiveLivenessMaxRetriesExceeded)
    }

    @Test
    fun backDialogContinuesOrLeavesWithResultCanceled() {
        val a = open(active = true, passive = false)
        // First No, then Yes. The assertFalse at the top of the second pass checks that No kept
        // the screen open.
        for (button in listOf(R.id.btn_no, R.id.btn_yes)) {
            assertFalse(a.isFinishing)
            a.onBackPressedDispatcher.onBackPressed()
            ShadowDialog.getLatestDialog().findViewById<TextView>(button).performClick()
        }
        assertDone(a, Activity.RESULT_CANCELED)
    }

    @Test
    fun startsOnlyOnceTheCameraPermissionIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // Built with the permission denied, the screen creates no engine.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val a = Robolectric.buildActivity(LiveNessActivity::class.java).setup().get()
        assertNull(a.engine)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Grant result 0 is PackageManager.PERMISSION_GRANTED. The callback alone makes the screen
        // create its engine.
        a.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertNotNull(a.engine)
    }

    /**
     * The frame is 4x2 in 4:2:0, so it has 2x1 chroma samples and NV21 needs 8 luma bytes plus
     * V,U,V,U, 12 bytes in all. The V plane starts at vu[0] and the U plane at vu[1], both with
     * pixel stride 2, and read-only buffers expose no backing array.
     */
    @Test
    fun readOnlyInterleavedChromaPlanesAreCopiedSampleBySample() {
        // a 4x2 frame whose U and V planes share one read-only V,U,V,U buffer
        val vu = byteArrayOf(1, 2, 3, 4)
        fun plane(buffer: ByteBuffer, pixelStride: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 4
            override fun getPixelStride() = pixelStride
            override fun getBuffer() = buffer
        }
        val planes = arrayOf(
            plane(ByteBuffer.wrap(ByteArray(8) { 50 }), 1),
            plane(ByteBuffer.wrap(vu, 1, 3).slice().asReadOnlyBuffer(), 2),
            plane(ByteBuffer.wrap(vu, 0, 3).slice().asReadOnlyBuffer(), 2)
        )
        val frame = object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, 4, 2)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = 2
            override fun getWidth() = 4
            override fun getPlanes() = planes
            // It throws, so the test would fail if the conversion read the frame's ImageInfo.
            override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
            override fun getImage(): Image? = null
        }
        // The method is private, so the test reaches it by reflection on an activity that is only
        // built, without setup().
        val toNv21 = LiveNessActivity::class.java.getDeclaredMethod("yuvToNv21", ImageProxy::class.java)
        toNv21.isAccessible = true
        val nv21 = toNv21.invoke(Robolectric.buildActivity(LiveNessActivity::class.java).get(), frame) as ByteArray
        // The expected bytes are 8 bytes of 50, then 1,2,3,4 read in turn from the shared buffer.
        assertArrayEquals(ByteArray(8) { 50 } + vu, nv21)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theOvalCoverKeepsItsBackgroundOnEveryDraw() {
        // NATIVE graphics mode makes draw produce real pixels. The cover's background colour is
        // set to opaque blue through the attribute set.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.backgroundColor, "#ff0000ff").build()
        val cover = CoverViews(RuntimeEnvironment.getApplication(), attrs)
        cover.layout(0, 0, 200, 200)
        // Pixel (2,2) lies in a corner outside the oval. It is drawn twice, and both draws must
        // give the same fully opaque colour.
        val corner = List(2) {
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            cover.draw(Canvas(bitmap))
            bitmap.getPixel(2, 2)
        }
        assertEquals(corner[0], corner[1])
        assertEquals(0xff, Color.alpha(corner[1]))
    }
}
