/*
 * Implements ApiService through Retrofit's create, using the Retrofit instance that the scope
 * holds under the "sdkRetrofit" qualifier.
 */
package app.di

import app.api.ApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object ApiServiceDefinition : (
    Scope,
    ParametersHolder
) -> ApiService {
    /**
     * The parameters holder is ignored here.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ApiService =
        scope.get<Retrofit>(qualifier = named("sdkRetrofit"))
            .create(ApiService::class.java)
}
