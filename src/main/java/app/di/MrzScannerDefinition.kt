/*
 * Koin definition that builds MrzScanner from the ScanState single, one more resolved dependency
 * and the Android context given at Koin start.
 */
package app.di

import app.passport.MrzScanner
import app.scan2.ScanState
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MrzScannerDefinition : Function2<Scope, ParametersHolder, MrzScanner> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MrzScanner =
        MrzScanner(scope.get<ScanState>(), scope.get(), scope.androidContext())
}
