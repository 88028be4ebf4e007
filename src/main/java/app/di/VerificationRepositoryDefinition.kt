/*
 * Builds a VerificationRepository from the "sdkApiService" ApiService, Koin's Android context and
 * the IO dispatcher.
 */
package app.di

import app.passport.VerificationRepository
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object VerificationRepositoryDefinition : (
    Scope,
    ParametersHolder
) -> VerificationRepository {
    /**
     * The qualifier must match the name under which ApiService is registered, or resolution fails;
     * parameters are unused.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VerificationRepository =
        VerificationRepository(
            apiService = scope.get(qualifier = named("sdkApiService")),
            context = scope.androidContext(),
            ioDispatcher = Dispatchers.IO
        )
}
