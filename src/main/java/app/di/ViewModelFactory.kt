package app.di

import app.scan2.HomeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The repository type is inferred from HomeViewModel's constructor; parameters are ignored.
 */
object ViewModelFactory : Function2<Scope, ParametersHolder, HomeViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): HomeViewModel =
        HomeViewModel(p1.get())
}
