package app.di

import app.data.LocalDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class EngineFactory : Function2<Scope, ParametersHolder, LocalDataSource> {
    /**
     * Ignores scope and parameters; every call builds a new LocalDataSource.
     */
    override fun invoke(_this: Scope, it: ParametersHolder): LocalDataSource = LocalDataSource()

    companion object {
        val INSTANCE = EngineFactory()
    }
}
