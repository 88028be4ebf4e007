/*
 * Builds CameraScanViewModel for Koin from nine arguments: seven singletons (ScanUiState,
 * TextRecognizer, CacheStore, FrameProcessor and the three document repositories), the
 * application, and a ScanDocumentViewModel.
 */
package app.di

import com.google.mlkit.vision.text.TextRecognizer
import app.data.CameraScanViewModel
import app.data.ScanDocumentViewModel
import app.data.ScanUiState
import app.repo.CacheStore
import app.repo.FrameProcessor
import app.repo.IdCardRepository
import app.repo.PassportRepository
import app.repo.QatarIdCardRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are bound by name, not by type: CacheStore goes to layoutRepository and
 * PassportRepository goes to countryCodeRepository. Check both sides when rewiring.
 */
val ScanViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    CameraScanViewModel(
        scanUiState = scope.get<ScanUiState>(),
        mlKit = scope.get<TextRecognizer>(),
        applicationContext = scope.androidApplication(),
        idCardRepository = scope.get<IdCardRepository>(),
        layoutRepository = scope.get<CacheStore>(),
        imageProcessor = scope.get<FrameProcessor>(),
        qatarIdCardRepository = scope.get<QatarIdCardRepository>(),
        countryCodeRepository = scope.get<PassportRepository>(),
        viewModel = scope.get<ScanDocumentViewModel>()
    )
}
