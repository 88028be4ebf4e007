package app.verify.tasks

import android.content.ComponentCallbacks
import liveness.UploadRepository
import org.koin.android.ext.android.getKoinScope

/**
 * Resolves the [UploadRepository] from the Koin scope of the given component.
 */
class UploadServiceInitializer(private val callbacks: ComponentCallbacks) : () -> Any? {
    override fun invoke(): Any? {
        // Null qualifier and parameters resolve the unnamed UploadRepository definition registered
        // in this scope.
        return callbacks.getKoinScope().get<UploadRepository>(UploadRepository::class, null, null)
    }
}
