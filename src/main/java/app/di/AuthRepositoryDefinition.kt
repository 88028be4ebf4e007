/*
 * Assembles an AuthRepository from the ApiService qualified as "sdkApiService", the Android
 * context held by Koin, and the IO dispatcher.
 */
package app.di

import app.passport.AuthRepository
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object AuthRepositoryDefinition : (
    Scope,
    ParametersHolder
) -> AuthRepository {
    /**
     * androidContext() needs a context registered when Koin starts; parameters are unused.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): AuthRepository =
        AuthRepository(
            apiService = scope.get(qualifier = named("sdkApiService")),
            context = scope.androidContext(),
            ioDispatcher = Dispatchers.IO
        )
}
