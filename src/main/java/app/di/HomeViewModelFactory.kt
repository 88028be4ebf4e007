/*
 * Koin definition that builds a new HomeViewModel from the one dependency resolved for its
 * constructor.
 */
package app.di

import app.scan2.HomeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HomeViewModelFactory : Function2<Scope, ParametersHolder, HomeViewModel> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HomeViewModel =
        HomeViewModel(scope.get())
}
