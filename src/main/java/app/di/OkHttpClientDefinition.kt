/*
 * Builds an HTTP client with 60-second read and connect timeouts plus an ErrorInterceptor created
 * with 3.
 */
package app.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.TimeUnit

object OkHttpClientDefinition : (
    Scope,
    ParametersHolder
) -> OkHttpClient {
    /**
     * Scope and parameters go unused; each invoke builds a new client.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): OkHttpClient =
        OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ErrorInterceptor(3))
            .build()
}
