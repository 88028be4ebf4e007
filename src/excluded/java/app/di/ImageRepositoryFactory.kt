/*
 * Koin definition function creating an ImageRepository from the scope's LivenessRepository and the
 * Android context Koin was started with; androidContext() throws if none was supplied at startup.
 */
package app.di

import app.data.LivenessRepository
import app.repo.ImageRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ImageRepositoryFactory : Function2<Scope, ParametersHolder, ImageRepository> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ImageRepository {
        return ImageRepository(
            scope.get(LivenessRepository::class, null, null),
            scope.androidContext()
        )
    }

    companion object {
        val INSTANCE = ImageRepositoryFactory()
    }
}
