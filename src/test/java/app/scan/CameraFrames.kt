package app.scan

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.RetryPolicy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.internal.BarcodeRegistrar
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.mlkit.vision.text.internal.TextRegistrar
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/** What the camera and the text model would hand the scan: JPEG frames and recognized text. */
object CameraFrames {

    /**
     * What an app's merged manifest gives it and Robolectric does not: CameraX on the Camera2
     * backend (no camera device here, so it leaves no provider) and ML Kit's component registrars.
     */
    fun device(app: Application) {
        try {
            ProcessCameraProvider.configureInstance(
                CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                    .setCameraProviderInitRetryPolicy(RetryPolicy.NEVER).build()
            )
        } catch (e: IllegalStateException) {
            // configured by an earlier test of this process
        }
        MlKitContext.initializeIfNeeded(app, listOf(CommonComponentRegistrar(), VisionCommonRegistrar(),
            TextRegistrar(), BarcodeRegistrar()))
    }

    /** A plain grey card picture (no glare), width x height: by default an upright portrait frame, as a phone holds it. */
    fun card(width: Int = 720, height: Int = 1280): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.GRAY) }

    /** A card picture with a CODE_128 barcode of [value], made by ZXing's writer, in black on light grey within [box]. */
    fun barcodeCard(value: String, box: Rect): Bitmap = card().apply {
        val matrix = MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, box.width(), box.height(), mapOf(EncodeHintType.MARGIN to 0))
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            setPixel(box.left + x, box.top + y, if (matrix[x, y]) Color.BLACK else Color.LTGRAY)
    }

    /** A camera frame holding [bitmap] as a JPEG image, as CameraX delivers captures. */
    fun frame(bitmap: Bitmap): ImageProxy {
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        val plane = object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        }
        val image = object : Image() {
            override fun getFormat() = ImageFormat.JPEG
            override fun getWidth() = bitmap.width
            override fun getHeight() = bitmap.height
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane)
            override fun close() {}
        }
        val info = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageInfo::class.java)) { _, m, _ ->
            if (m.name == "getRotationDegrees") 0 else if (m.returnType == Long::class.javaPrimitiveType) 0L else null
        } as ImageInfo
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            when (m.name) {
                "getImage" -> image
                "getImageInfo" -> info
                "getWidth" -> bitmap.width
                "getHeight" -> bitmap.height
                "getFormat" -> ImageFormat.JPEG
                else -> null
            }
        } as ImageProxy
    }

    /** Recognized text with one block per line and one element per line, as the model answers MRZ lines. */
    fun text(vararg lines: String): Text {
        val box = Rect(0, 0, 10, 10)
        val blocks = lines.map { line ->
            val element = Text.Element(line, box, emptyList<android.graphics.Point>(), "und", null, 1f, 0f, emptyList<Text.Symbol>())
            Text.TextBlock(line, box, emptyList<android.graphics.Point>(), "und", null,
                listOf(Text.Line(line, box, emptyList<android.graphics.Point>(), "und", null, listOf(element), 0f, 1f)))
        }
        return Text(lines.joinToString("\n"), blocks)
    }

    /** A text recognizer answering whatever [next] holds when a frame is processed. */
    class Recognizer(var next: Text = text()) {
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TextRecognizer::class.java)) { _, m, _ ->
            if (m.name == "process") Tasks.forResult(next) else null
        } as TextRecognizer
    }
}
