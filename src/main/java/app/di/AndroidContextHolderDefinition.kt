package app.di

import app.db.AndroidContextHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AndroidContextHolderDefinition : (
    org.koin.core.scope.Scope,
    ParametersHolder
) -> AndroidContextHolder {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AndroidContextHolder =
        AndroidContextHolder(scope.androidContext())
}
