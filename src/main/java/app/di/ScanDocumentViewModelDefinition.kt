/*
 * Creates the ScanDocumentViewModel from one type-resolved scope dependency, Koin's Android
 * Application and the IO dispatcher.
 */
package app.di

import app.scan2.ScanDocumentViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanDocumentViewModelDefinition : (
    Scope,
    ParametersHolder
) -> ScanDocumentViewModel {
    /**
     * androidApplication() fails unless an Application was given when Koin starts.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ScanDocumentViewModel =
        ScanDocumentViewModel(
            scope.get(),
            scope.androidApplication(),
            Dispatchers.IO
        )
}
