/*
 * Koin definition function that returns a newly constructed LocalDataSource on each invocation,
 * needing nothing from the scope or the parameters.
 */
package app.di

import app.data.LocalDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LocalDataSourceFactory : Function2<Scope, ParametersHolder, LocalDataSource> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LocalDataSource = LocalDataSource()

    companion object {
        val INSTANCE = LocalDataSourceFactory()
    }
}
