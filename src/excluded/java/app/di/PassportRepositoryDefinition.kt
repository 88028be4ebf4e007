/*
 * Builds PassportRepository from the ScanUiState and ScanDocument singletons plus the Android
 * context. androidContext() throws if Koin was started without one.
 */
package app.di

import app.core.ScanDocument
import app.data.ScanUiState
import app.repo.PassportRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val PassportRepositoryDefinition = { scope: Scope, params: ParametersHolder ->
    PassportRepository(
        localDataSource = scope.get<ScanUiState>(),
        appConfig = scope.get<ScanDocument>(),
        context = scope.androidContext()
    )
}
