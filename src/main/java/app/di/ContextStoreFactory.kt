package app.di

import app.passport.NfcDataMapper
import app.scan2.VerificationState
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Takes VerificationState, not ScanState, and needs androidContext given when Koin was started.
 */
object ContextStoreFactory : Function2<Scope, ParametersHolder, NfcDataMapper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NfcDataMapper =
        NfcDataMapper(p1.get<VerificationState>(), p1.androidContext())
}
