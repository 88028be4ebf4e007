/*
 * Koin definition that builds CameraScanViewModel from eight scope lookups plus the Android
 * Application, without using the call's parameters.
 */
package app.di

import app.passport.IdCardRepository
import app.passport.MrzScanParser
import app.passport.MrzScanner
import app.passport.MrzTextAnalyzer
import app.passport.QatarIdChecker
import app.scan2.CameraScanViewModel
import app.scan2.ScanDocumentViewModel
import app.scan2.ScanState
import com.google.mlkit.vision.text.TextRecognizer
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call yields a new view model holding the shared singles, the one ScanDocumentViewModel
 * among them.
 */
object CameraScanViewModelFactory : Function2<Scope, ParametersHolder, CameraScanViewModel> {
    /**
     * Arguments are positional and follow the constructor's order. A type with no Koin definition
     * makes scope.get throw when the view model is requested, and androidApplication() throws
     * unless Koin was started with an Android context.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CameraScanViewModel = CameraScanViewModel(
        scope.get<ScanState>(),
        scope.get<TextRecognizer>(),
        scope.androidApplication(),
        scope.get<IdCardRepository>(),
        scope.get<MrzScanParser>(),
        scope.get<MrzTextAnalyzer>(),
        scope.get<QatarIdChecker>(),
        scope.get<MrzScanner>(),
        scope.get<ScanDocumentViewModel>()
    )
}
