/*
 * Koin definition function that builds a PreferenceStore around the Context resolved from the
 * scope; the passed parameters are not read.
 */
package app.di

import android.content.Context
import app.db.PreferenceStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class PreferencesFactory : Function2<Scope, ParametersHolder, PreferenceStore> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PreferenceStore {
        return PreferenceStore(scope.get(Context::class, null, null))
    }

    companion object {
        val INSTANCE = PreferencesFactory()
    }
}
