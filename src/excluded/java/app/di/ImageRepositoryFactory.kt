package app.di

import app.data.LivenessRepository
import app.repo.ImageRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ImageRepositoryFactory : Function2<Scope, ParametersHolder, ImageRepository> {
    override fun invoke(_this: Scope, it: ParametersHolder): ImageRepository {
        // androidContext() throws unless Koin was started with an Android context; argument order
        // must match the constructor.
        return ImageRepository(
            _this.get(LivenessRepository::class, null, null),
            _this.androidContext()
        )
    }

    companion object {
        val INSTANCE = ImageRepositoryFactory()
    }
}
