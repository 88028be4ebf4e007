/*
 * Builds NfcViewModel for Koin, passing the single LivenessRepository as its result holder, plus
 * the application and the shared ImageRepository.
 */
package app.di

import app.data.LivenessRepository
import app.data.NfcViewModel
import app.repo.ImageRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val ImageViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    NfcViewModel(
        resultHolder = scope.get<LivenessRepository>(),
        applicationContext = scope.androidApplication(),
        imageRepository = scope.get<ImageRepository>()
    )
}
