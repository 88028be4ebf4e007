/*
 * Feeds each recognized Text to the processor: its blocks go to textRecognizer first, then the
 * full string goes to dispatchScannedText.
 */
package app.data

import com.google.mlkit.vision.text.Text

class TextRecognitionHandler(
    private val processor: CameraScanViewModel,
) : (Text) -> Unit {

    override fun invoke(textResult: Text) {
        processor.textRecognizer.process(textResult.textBlocks)
        processor.dispatchScannedText(textResult.text)
    }
}
