/*
 * Creates a LivenessRepository with no dependencies; appModules registers it as a singleton.
 */
package app.di

import app.data.LivenessRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val LivenessRepositoryDefinition = { scope: Scope, params: ParametersHolder ->
    LivenessRepository()
}
