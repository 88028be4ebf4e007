/*
 * Decodes a linear barcode from a bitmap. Its pixels are read into an ARGB array, wrapped as a
 * ZXing luminance source, binarized, and passed to a multi-format reader limited to
 * one-dimensional formats. Returns the decoded text, or null when no barcode is read.
 */
package app.scan

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

internal object BarcodeDecoder {
    fun decodeBarcode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        // Holds one ARGB int per pixel in row-major order, with the row stride equal to the bitmap
        // width.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source: LuminanceSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
        val hints = mapOf(
            Pair(
                DecodeHintType.POSSIBLE_FORMATS,
                listOf(
                    BarcodeFormat.CODE_128,
                    BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93,
                    BarcodeFormat.CODABAR,
                    BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8,
                    BarcodeFormat.ITF,
                    BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E
                )
            ),
            Pair(DecodeHintType.TRY_HARDER, true)
        )
        // Any decoding failure, including no barcode being found, yields null instead of an
        // exception.
        return try {
            MultiFormatReader().decode(binaryBitmap, hints).text
        } catch (e: Exception) {
            null
        }
    }
}
