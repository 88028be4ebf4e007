/*
 * Koin definition function assembling the Retrofit instance: it takes the named OkHttpClient and
 * Gson converter factory from the scope and points them at SdkConfig.apiBaseUrl.
 */
package app.di

import app.core.SdkConfig
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitFactory : Function2<Scope, ParametersHolder, Retrofit> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Retrofit {
        // These qualifier strings must match the ones used when the beans were registered, or the
        // lookup fails.
        val client: OkHttpClient = scope.get(OkHttpClient::class, named("sdkHttpClient"), null)
        val factory: GsonConverterFactory =
            scope.get(GsonConverterFactory::class, named("sdkConverterFactory"), null)
        return Retrofit.Builder().baseUrl(SdkConfig.apiBaseUrl).client(client).addConverterFactory(factory).build()
    }

    companion object {
        val INSTANCE = RetrofitFactory()
    }
}
