/*
 * Configures Retrofit on SdkConfig.baseUrl with the scope's "sdkHttpClient" client and
 * "sdkConverterFactory" Gson converter.
 */
package app.di

import app.scan.model.SdkConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitDefinition : (
    Scope,
    ParametersHolder
) -> Retrofit {
    /**
     * baseUrl is read on each invoke; Retrofit's builder throws if it is not a valid HTTP URL.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(SdkConfig.baseUrl)
            .client(scope.get(qualifier = named("sdkHttpClient")))
            .addConverterFactory(scope.get<GsonConverterFactory>(qualifier = named("sdkConverterFactory")))
            .build()
}
