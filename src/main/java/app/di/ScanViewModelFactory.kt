/*
 * Koin definition that builds ScanViewModel from three resolved dependencies plus the Application,
 * which must be registered when Koin is started.
 */
package app.di

import app.scan2.ScanViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanViewModelFactory : (
    Scope,
    ParametersHolder
) -> ScanViewModel {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ScanViewModel =
        ScanViewModel(
            scope.get(),
            scope.get(),
            scope.androidApplication(),
            scope.get()
        )
}
