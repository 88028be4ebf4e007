package rentabex.verify.sdk.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.ViewRootImpl
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.core.RetryPolicy
import androidx.camera.lifecycle.ProcessCameraProvider
import app.liveness.ui.LivenessAction
import app.scan.model.SdkConfig
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import rentabex.mv.engine.FaceBoxes
import rentabex.mv.engine.FaceDetectors
import rentabex.mv.engine.Lives
import java.time.Duration

/**
 * Opens the liveness screen under Robolectric and hands it frames at its analyser path, as the
 * camera would (this machine has no camera). What the engine and ML Kit find in a frame is what
 * is fed to their stand-ins.
 */
internal object LivenessDriver {
    /** A face box inside the oval of a 640x480 frame, and one in its corner. */
    val inside = FaceBoxes(200, 290, 280, 350, 0f)
    val outside = FaceBoxes(0, 0, 40, 40, 0f)

    fun face(yaw: Float, eyes: Float = 0.9f, smile: Float = 0.1f) = Face(Rect(0, 0, 10, 10), yaw, eyes, eyes, smile)

    /** A device with a front camera, the permission granted, a live face in view. */
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("1", chars)
        // what the merged manifest's camera-camera2 entry gives an app: CameraX on the Camera2 backend
        // (it finds no camera device here and leaves no provider: captures take the last analysed frame)
        try {
            ProcessCameraProvider.configureInstance(
                CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                    .setCameraProviderInitRetryPolicy(RetryPolicy.NEVER).build()
            )
        } catch (e: IllegalStateException) {
            // configured by an earlier test of this process
        }
        // ML Kit's init provider and component registrars, also from the merged manifest
        MlKitContext.initializeIfNeeded(app, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        FaceDetectors.feed(inside)
        Lives.feed(0.99f)
        FaceDetection.feed(face(0f))
    }

    /** Opens the screen for the checks given (with the [intent] it was started with), lays out the oval and taps start. */
    fun open(active: Boolean, passive: Boolean, intent: Intent? = null): LiveNessActivity {
        SdkConfig.activeLivenessEnabled = active
        SdkConfig.passiveLivenessEnabled = passive
        val a = Robolectric.buildActivity(LiveNessActivity::class.java, intent).setup().get()
        // the window shown, as the system shows an app's resumed screen (the Lottie animations play only then)
        (a.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        settle(100)
        val cover = a.binding.coverView
        cover.draw(Canvas(Bitmap.createBitmap(cover.width, cover.height, Bitmap.Config.ARGB_8888)))
        a.binding.lytStartRecording.performClick()
        return a
    }

    /**
     * Lets the detection thread and the main looper run for about a camera frame's time (30 ms),
     * then the clock advance by [ms]. The clock moves only as the driver moves it: Robolectric
     * otherwise runs a whole animation on each idle (the screen replays its 1 s prompt animation on
     * every frame with the face in the oval), and each frame would take a second of the countdown.
     */
    fun settle(ms: Long = 0) {
        ShadowChoreographer.setPaused(true)
        repeat(15) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2)) }
        ShadowChoreographer.setPaused(false)
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun frames(a: LiveNessActivity, n: Int) = repeat(n) {
        a.onFrame(ByteArray(640 * 480 * 3 / 2) { 100 }, 640, 480, 270)
        settle()
    }

    /** Shows [face] until the screen asks for [next] (a few frames at most). */
    fun step(a: LiveNessActivity, face: Face, next: LivenessAction) {
        FaceDetection.feed(face)
        var n = 0
        do frames(a, 1) while (a.currentAction != next && ++n < 6)
        assertEquals(next, a.currentAction)
    }

    /** The active check: the face check, then each action in its order. */
    fun runActive(a: LiveNessActivity) {
        frames(a, 10) // the first ten frames only warm up
        step(a, face(0f), LivenessAction.TURN_HEAD_LEFT)
        step(a, face(35f), LivenessAction.TURN_HEAD_RIGHT)
        step(a, face(-35f), LivenessAction.BLINK)
        step(a, face(0f, eyes = 0.05f), LivenessAction.SMILE)
        step(a, face(0f, smile = 0.95f), LivenessAction.NONE)
    }
}
