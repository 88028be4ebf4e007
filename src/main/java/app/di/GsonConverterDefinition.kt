/*
 * Supplies a GsonConverterFactory built with default Gson settings; it needs nothing from the
 * scope or parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.converter.gson.GsonConverterFactory

object GsonConverterDefinition : (
    Scope,
    ParametersHolder
) -> GsonConverterFactory {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): GsonConverterFactory =
        GsonConverterFactory.create()
}
