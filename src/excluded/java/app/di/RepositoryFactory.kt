package app.di

import app.data.ScanUiState
import app.core.ScanDocument
import app.repo.CacheStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RepositoryFactory : Function2<Scope, ParametersHolder, CacheStore> {
    override fun invoke(_this: Scope, it: ParametersHolder): CacheStore {
        // Both dependencies resolve unqualified from the scope, passed in the order CacheStore's
        // constructor expects.
        return CacheStore(
            _this.get(ScanUiState::class, null, null),
            _this.get(ScanDocument::class, null, null)
        )
    }

    companion object {
        val INSTANCE = RepositoryFactory()
    }
}
