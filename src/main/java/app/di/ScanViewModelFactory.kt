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
 * Each call yields a new view model holding the shared singles but its own fresh
 * ScanDocumentViewModel, since that type is registered as a factory.
 */
object ScanViewModelFactory : Function2<Scope, ParametersHolder, CameraScanViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CameraScanViewModel = CameraScanViewModel(
        p1.get<ScanState>(),
        p1.get<TextRecognizer>(),
        p1.androidApplication(),
        p1.get<IdCardRepository>(),
        p1.get<MrzScanParser>(),
        p1.get<MrzTextAnalyzer>(),
        p1.get<QatarIdChecker>(),
        p1.get<MrzScanner>(),
        p1.get<ScanDocumentViewModel>()
    )
}
