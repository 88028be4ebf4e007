package app.di

import app.scan2.HomeViewModel2
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HomeViewModel2Definition : (
    org.koin.core.scope.Scope,
    ParametersHolder
) -> HomeViewModel2 {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HomeViewModel2 =
        HomeViewModel2(scope.get(), scope.androidApplication(), scope.get())
}
