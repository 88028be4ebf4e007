/*
 * Obtains an ML Kit text recognizer configured with the default Latin-script options.
 */
package app.di

import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TextRecognizerDefinition : (
    Scope,
    ParametersHolder
) -> TextRecognizer {
    /**
     * Each invoke asks ML Kit for a client; scope and parameters are unused.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

}
