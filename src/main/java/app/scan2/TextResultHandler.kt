/*
 * Passes ML Kit's recognized text blocks to the view model's passport repository, then hands the
 * full recognized string to handleRecognizedText.
 */
package app.scan2

import com.google.mlkit.vision.text.Text

internal class TextResultHandler(
    private val processor: CameraScanViewModel
) : (Text) -> Unit {

    override fun invoke(textResult: Text) {
        val blocks: List<Text.TextBlock> = textResult.textBlocks
        processor.passportRepository.scanBlocks(blocks)

        // Process the text result
        val text: String = textResult.text
        processor.handleRecognizedText(text)
    }
}
