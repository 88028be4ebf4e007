/*
 * Koin definition function that builds a CacheStore from the ScanUiState and ScanDocument resolved
 * out of the calling scope.
 */
package app.di

import app.data.ScanUiState
import app.core.ScanDocument
import app.repo.CacheStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CacheStoreFactory : Function2<Scope, ParametersHolder, CacheStore> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CacheStore {
        // Both lookups pass no qualifier and no parameters, so unnamed definitions of each type
        // must exist.
        return CacheStore(
            scope.get(ScanUiState::class, null, null),
            scope.get(ScanDocument::class, null, null)
        )
    }

    companion object {
        val INSTANCE = CacheStoreFactory()
    }
}
