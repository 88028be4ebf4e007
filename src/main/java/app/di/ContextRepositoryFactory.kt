package app.di

import app.passport.MrzScanner
import app.scan2.ScanState
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The document type is inferred from MrzScanner's constructor; androidContext must have been given
 * when Koin was started.
 */
object ContextRepositoryFactory : Function2<Scope, ParametersHolder, MrzScanner> {
    override fun invoke(p1: Scope, p2: ParametersHolder): MrzScanner =
        MrzScanner(p1.get<ScanState>(), p1.get(), p1.androidContext())
}
