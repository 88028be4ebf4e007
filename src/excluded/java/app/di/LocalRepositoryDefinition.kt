/*
 * Builds IdCardRepository from the ScanUiState and ScanDocument singletons, with ScanUiState as
 * its local data source and ScanDocument as its config.
 */
package app.di

import app.core.ScanDocument
import app.data.ScanUiState
import app.repo.IdCardRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val LocalRepositoryDefinition = { scope: Scope, params: ParametersHolder ->
    IdCardRepository(
        localDataSource = scope.get<ScanUiState>(),
        appConfig = scope.get<ScanDocument>()
    )
}
