/*
 * Builds ScanViewModel for Koin from the LocalDataSource and SettingsRepository singletons, the
 * application, and a ScanDocumentViewModel resolved from the same scope.
 */
package app.di

import app.data.LocalDataSource
import app.data.ScanDocumentViewModel
import app.data.ScanViewModel
import app.repo.SettingsRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Needs Koin started with an Android context, or androidApplication() throws when this runs.
 */
val HomeViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    ScanViewModel(
        localDataSource = scope.get<LocalDataSource>(),
        userPreferencesRepository = scope.get<SettingsRepository>(),
        applicationContext = scope.androidApplication(),
        viewModel = scope.get<ScanDocumentViewModel>()
    )
}
