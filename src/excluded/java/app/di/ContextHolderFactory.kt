/*
 * Koin definition function that wraps the scope's Context in an AndroidContextHolder;
 * parametersHolder is ignored, and resolution fails if no Context is registered.
 */
package app.di

import android.content.Context
import app.db.AndroidContextHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ContextHolderFactory : Function2<Scope, ParametersHolder, AndroidContextHolder> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AndroidContextHolder {
        return AndroidContextHolder(scope.get(Context::class, null, null))
    }

    companion object {
        val INSTANCE = ContextHolderFactory()
    }
}
